package com.lidroid.xutils.exception;

/**
 * Replacement for xUtils 2's HttpException: a request that failed, by an I/O error or by an HTTP
 * status of 300 or more (then getExceptionCode() is that status).
 */
public class HttpException extends Exception {

	private int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(String.valueOf(cause.getMessage()), cause);
	}

	/** HTTP 状态码；I/O 错误时为 0 */
	public int getExceptionCode() {
		return exceptionCode;
	}
}
