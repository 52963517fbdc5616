// Replacement of xUtils 2's HttpException: a failed request, with the HTTP status code (0 when no response came).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private int exceptionCode;

	/** A request that did not get a response; cause is the I/O error as thrown. */
	public HttpException(Throwable cause) {
		super(cause);
	}

	/** A response with a status that is not a success. */
	public HttpException(int exceptionCode, String msg) {
		super(msg);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
