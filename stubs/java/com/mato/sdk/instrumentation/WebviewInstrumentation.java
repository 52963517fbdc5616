// Stand-in for the Mato monitoring SDK's WebviewInstrumentation: hands each call on to the WebView
// without measuring it.
package com.mato.sdk.instrumentation;

import android.webkit.WebView;

public class WebviewInstrumentation {
	public static void loadUrl(WebView webView, String url) {
		webView.loadUrl(url);
	}

	public static void loadDataWithBaseURL(WebView webView, String baseUrl, String data, String mimeType,
			String encoding, String historyUrl) {
		webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}
}
