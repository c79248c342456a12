/*
 * Holds the headers and the body parameters of one request, as two string maps that callers fill
 * in place.
 */
package com.obretec.utils.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数：请求头和请求体（GET 时拼在 url 后）。
 * Both maps start empty, because Http.send reads them without a null check.
 */
public class HttpParams {
	
	private Map<String, String> headParams = new HashMap<String, String>();
	private Map<String, String> bodyParams = new HashMap<String, String>();
	
	public Map<String, String> getHeadParams() {
		return headParams;
	}
	
	/**
	 * Replaces the map itself rather than copying it, so later changes the caller makes to its map
	 * show here.
	 */
	public void setHeadParams(Map<String, String> headParams) {
		this.headParams = headParams;
	}
	
	public Map<String, String> getBodyParams() {
		return bodyParams;
	}
	
	public void setBodyParams(Map<String, String> bodyParams) {
		this.bodyParams = bodyParams;
	}
}
