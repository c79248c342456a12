/*
 * Receives a request's outcome: onSuccess with the result, or onFail with the error.
 */
package com.obretec.utils;

public interface HttpCallBack<T> {
	
	public void onSuccess(T t);
	public void onFail(Exception err);
}
