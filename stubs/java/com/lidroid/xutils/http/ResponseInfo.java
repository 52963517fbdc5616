// Replacement of xUtils 2's ResponseInfo: the result of a successful request and its status code.
package com.lidroid.xutils.http;

import java.io.IOException;
import java.net.HttpURLConnection;

public final class ResponseInfo<T> {

	public final int statusCode;
	public T result;
	public final boolean resultFormCache;

	/** response may be null (a result made without a request); statusCode is then 0. */
	public ResponseInfo(HttpURLConnection response, T result, boolean resultFormCache) {
		int code = 0;
		if (response != null) {
			try {
				// HttpUtils has read the status already; the connection keeps it.
				code = response.getResponseCode();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		this.statusCode = code;
		this.result = result;
		this.resultFormCache = resultFormCache;
	}
}
