// Replacement of xUtils 2's HttpUtils: sends a request with HttpURLConnection on a background thread and
// hands the outcome to the callback on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

	private static final int DEFAULT_CONN_TIMEOUT = 15 * 1000;
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
		Thread thread = new Thread(r, "HttpUtils");
		thread.setDaemon(true);
		return thread;
	});

	/** Connect and read timeout in milliseconds. */
	private final int timeout;

	public HttpUtils() {
		this(DEFAULT_CONN_TIMEOUT);
	}

	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	/**
	 * Body parameters are sent as a UTF-8 url-encoded form, or for GET added to the query. params may be null. A status of 300 or more is a failure whose
	 * exception carries that status; a connect timeout fails with a ConnectTimeoutException cause.
	 */
	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		EXECUTOR.execute(() -> request(method, url, params, callBack));
	}

	@SuppressWarnings("unchecked")
	private <T> void request(HttpMethod method, String url, RequestParams params, final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		HttpURLConnection conn = null;
		try {
			String body = params == null ? "" : encode(params.getBodyParams());
			if (method == HttpMethod.GET && !body.isEmpty()) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + body;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			if (method != HttpMethod.GET) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			}
			try {
				conn.connect();
			} catch (SocketTimeoutException e) {
				throw (ConnectTimeoutException) new ConnectTimeoutException(e.getMessage()).initCause(e);
			}
			if (method != HttpMethod.GET) {
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				final String reason = conn.getResponseMessage();
				final HttpException error = new HttpException(code, reason);
				main.post(() -> callBack.onFailure(error, reason));
				return;
			}
			final ResponseInfo<T> info = new ResponseInfo<T>(conn, (T) read(conn.getInputStream()), false);
			main.post(() -> callBack.onSuccess(info));
		} catch (final IOException e) {
			final HttpException error = new HttpException(e);
			main.post(() -> callBack.onFailure(error, error.getMessage()));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** name=value pairs joined by '&'; a null value is sent as the bare name. */
	private static String encode(List<NameValuePair> pairs) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (pairs != null) {
			for (NameValuePair pair : pairs) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				if (pair.getValue() != null) {
					sb.append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
