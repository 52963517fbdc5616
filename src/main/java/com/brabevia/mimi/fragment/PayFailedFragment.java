/*
 * Shows the payment-failure screen. It inflates the buy_fail layout and sets up a title bar whose
 * back button closes the host activity. It makes no requests.
 */
package com.brabevia.mimi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

public class PayFailedFragment extends BaseFragment{
	@ViewInject(R.id.topbar)
	private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.buy_fail, null);
        ViewUtils.inject(this, view);
        
        initTitleBar();
        
        return view;
    }

	/**
	 * Left empty because this screen never calls loadData, so there is no response to handle.
	 */
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask task, CommonRespInfo respInfo) {
	}
	private void initTitleBar(){
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.title.setText("支付结果");
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishes the whole host activity rather than popping a fragment.
				getActivity().finish();
			}
		});
	}
}
