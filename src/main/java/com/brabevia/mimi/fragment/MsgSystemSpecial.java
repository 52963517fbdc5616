/*
 * Shows a web page for the URL passed as the "url" extra of the hosting activity's intent, under a
 * title bar whose back arrow finishes the activity. onCreateView injects the views, sets up the
 * title bar, loads the URL and enables JavaScript. Any exception in those steps is swallowed, and
 * the view is returned as it stands.
 */
package com.brabevia.mimi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

@Instrumented
public class MsgSystemSpecial extends BaseFragment {
	@ViewInject(R.id.title_bar)
	private View titleBarView;
	@ViewInject(R.id.web_view)
	private WebView web_view;
	private TitleBarViewControllerNew titleBarViewController;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.msg_system_special, null);
		ViewUtils.inject(this, view);
		initTitleBar();
		try {
			String url = getActivity().getIntent().getStringExtra("url");
			WebView webView = web_view;
			// The instanceof test is false only when web_view is null; for an injected view the
			// load goes through WebviewInstrumentation.loadUrl.
			if (!(webView instanceof WebView)){
				webView.loadUrl(url);
			} else {
				WebviewInstrumentation.loadUrl(webView, url);
			}
			web_view.getSettings().setJavaScriptEnabled(true);
		} catch (Exception e) {
		}
		return view;
	}

	public void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		titleBarViewController.title.setText("专题");
		titleBarViewController.title.setVisibility(View.VISIBLE);
	}

	/**
	 * No requests are made here, so there are no replies to handle.
	 */
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
	}
	@Instrumented
	class MimiWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String url1 =getActivity().getIntent().getStringExtra("url");
			WebView webView = view;
			if (!(webView instanceof WebView)){
				webView.loadUrl(url1);
			} else {
				WebviewInstrumentation.loadUrl(webView, url1);
			}
			return true;
		}
	};

}
