/*
 * Shows the result screen after a purchase, displaying the current user's phone number under a
 * title bar. It sends no requests, so userDoInUI does nothing. The back button returns RESULT_CODE
 * to the activity that started this one and closes it.
 */
package com.brabevia.mimi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

public class PaySuccessFragment extends BaseFragment {

	@ViewInject(R.id.tv_phone)				private TextView phone;
	private MiMiApplication miMiApplication;
	/**
	 * Result code handed back to the caller when the user leaves with the back button.
	 */
	public static final int RESULT_CODE=1001;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.buy_success, null);
		ViewUtils.inject(this, view);
		miMiApplication=MiMiApplication.getInstance();
		initTitleBar();
		initView();
		return view;
	}
	
	
	private void initView() {
		// The phone of the user held by the MiMiApplication singleton, read once when the view is
		// built.
		phone.setText(miMiApplication.getUser_2().getPhone());
	}
	/**
	 * Left empty because this screen starts no loadData calls.
	 */
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,CommonRespInfo commonRespInfo) {
		
	}
	
	@ViewInject(R.id.topbar)
	private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;
	private void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.title.setText("支付结果");
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getActivity().setResult(RESULT_CODE);
				getActivity().finish();
			}
		});
	}

}
