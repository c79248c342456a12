/*
 * Performs a blocking HTTP request with HttpURLConnection and reports the body or an error through
 * an HttpCallBack on the calling thread. The shorter send overloads fill in GET and a 5000 ms
 * timeout and all end in the five-argument form. That form merges HttpParams into the URL or
 * headers, connects, and reads the whole response as a string. Because it blocks, Version calls it
 * from a background thread.
 */
package com.obretec.utils;

import android.util.Log;

import com.obretec.utils.entity.HttpParams;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class Http {
	
	public static final String TAG = "Http";
	
	public static final String GET = "GET";
	public static final String POST = "POST";
	

	public void send(String url, HttpCallBack<String> httpCallBack) {
		send("GET", url, null, httpCallBack);
	}
	
	public void send(String url, HttpParams params, HttpCallBack<String> httpCallBack) {
		send("GET", url, params, httpCallBack);
	}
	
	public void send(String method, String url,
			HttpParams params, HttpCallBack<String> httpCallBack) {
		send(method, url, params, 5000, httpCallBack);
	}

	public void send(String method, String url, HttpParams params,
			int timeout, HttpCallBack<String> httpCallBack) {
		try {
			
			Set<Entry<String, String>> headEntry = null;
			// Without params the URL is used as given and no headers are set.
			if(params != null){
				Map<String, String> headPara = params.getHeadParams();
				Map<String, String> bodyParam = params.getBodyParams();
				
				headEntry = headPara.entrySet();
				Set<Entry<String, String>> bodyEntry = bodyParam.entrySet();
				
				// For GET, body params become a query string: a URL without "?" gets "?k=v&", one
				// that has it gets "&k=v&"; the trailing "&" is kept.
				if (GET.equals(method)) {
					
					StringBuffer buffer = new StringBuffer(url);
					if(!url.contains("?"))
						buffer.append("?");
					else
						buffer.append("&");
					for (Entry<String, String> entry : bodyEntry) {
						buffer.append(entry.getKey() + "=" + entry.getValue());
						buffer.append("&");
					}
					url = buffer.toString();
						
				} else if (POST.equals(method)) {
					// For POST, body params are added to a copy of the header entries and sent as
					// request properties; the copy leaves the caller's head map unchanged.
					if(headEntry == null)
						headEntry = bodyEntry;
					else
						(headEntry = new HashSet<Entry<String, String>>(headEntry)).addAll(bodyEntry);
				}
			}
			
			Log.d(TAG, "Request URL:" + url);
	        URL u = new URL(url);
			HttpURLConnection  conn = (HttpURLConnection) u.openConnection();
			conn.setRequestMethod(method);
			// A timeout of zero or less falls back to 5000 ms; only the connect timeout is set.
			conn.setConnectTimeout(timeout <= 0 ? 5000 : timeout);
			
			if(headEntry != null){
				for (Entry<String, String> entry : headEntry) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			
			int c = conn.getResponseCode();
			Log.d(TAG, "ResponseCode : " + c);
			
			// Only 200 counts as success; any other code, like any exception, is passed to onFail.
			if(c == 200){
				StringBuffer buffer = new StringBuffer();
				InputStream is = conn.getInputStream();
				byte[] b = new byte[1024];
				int l = 0;
				while ((l = is.read(b)) != -1) {
					buffer.append(new String(b, 0, l));
				}
				is.close();
				
				httpCallBack.onSuccess(buffer.toString());
			} else {
				httpCallBack.onFail(new Exception("ResponseCode : " + c));
			}
			conn.disconnect();
				
		} catch (Exception e) {
			httpCallBack.onFail(e);
			e.printStackTrace();
		}
	}
}
