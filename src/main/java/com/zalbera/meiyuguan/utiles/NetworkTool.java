/*
 * Holds a single static Apache HttpClient cookie store, initially null.
 */
package com.zalbera.meiyuguan.utiles;

import org.apache.http.client.CookieStore;

public class NetworkTool {
	 public static CookieStore cookieStore = null;
}
