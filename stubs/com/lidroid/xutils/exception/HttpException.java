package com.lidroid.xutils.exception;

/**
 * Replacement for xUtils 2's HttpException: a request that failed, by an I/O error or by an HTTP
 * status of 300 or more (the message then names the status).
 */
public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		// The message is only the cause's own message, or the text "null" when it has none, not
		// the cause's toString() that super(cause) would give.
		super(String.valueOf(cause.getMessage()), cause);
	}
}
