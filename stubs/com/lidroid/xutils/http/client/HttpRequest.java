package com.lidroid.xutils.http.client;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

import java.net.URI;

/**
 * Replacement for xUtils 2's HttpRequest: one Apache request class for every method HttpUtils sends.
 */
public class HttpRequest extends HttpEntityEnclosingRequestBase {

	/**
	 * Only GET and POST exist here, while xUtils 2 also has PUT, DELETE, HEAD and others.
	 */
	public static enum HttpMethod {
		GET, POST
	}

	private HttpMethod method;

	public HttpRequest(HttpMethod method, String uri) {
		this.method = method;
		setURI(URI.create(uri));
	}

	@Override
	public String getMethod() {
		return method.toString();
	}
}
