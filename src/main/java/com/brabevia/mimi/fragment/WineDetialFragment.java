/*
 * Shows the details of one wine entry passed in by the launching activity. onCreateView injects
 * the views and sets up the title bar. It then reads the WineModel from the intent's "arg1" bundle
 * and fills the text fields, loading the QR image through the application's shared bitmap loader.
 * getData must run before fillData, or the fields stay at their layout defaults. No requests are
 * sent, so userDoInUI has nothing to handle.
 */
package com.brabevia.mimi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.WineModel;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

public class WineDetialFragment extends BaseFragment{
	
	@ViewInject(R.id.title_bar)
	private View titleBarView;
	
	private TitleBarViewControllerNew titleBarViewController;
	@ViewInject(R.id.iv_wine_2code)
	private ImageView wine_2code_wrap;
	@ViewInject(R.id.tv_wine_name)
	private TextView tv_wine_name;
	@ViewInject(R.id.tv_wine_count)
	private TextView tv_wine_count;
	@ViewInject(R.id.tv_wine_lasttime)
	private TextView tv_wine_lastTime;
	@ViewInject(R.id.tv_wine_address)
	private TextView tv_wine_address;
	@ViewInject(R.id.tv_wine_code)
	private TextView tv_wine_code;
	@ViewInject(R.id.tv_wine_storename)
	private TextView tv_wine_storename;
	
	private WineModel wineModel;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_wine_item_detail, null);
		ViewUtils.inject(this, view);
		initTitleBar();
		getData();
		fillData();
		return view;
	}

	/**
	 * Does nothing when no model was found, leaving the layout's default text.
	 */
	private void fillData() {
		if (wineModel != null) {
			tv_wine_name.setText("酒水名称："+wineModel.getObjectName());
			tv_wine_count.setText("酒水数量："+wineModel.getObjectCount());
			tv_wine_lastTime.setText("到期时间："+wineModel.getDepositTime());
			// The QR image is fetched from the model's qr value by the global bitmap utility
			// rather than set directly.
			MiMiApplication.getGlobalBitmapUtils().display(wine_2code_wrap,wineModel.getQr());
			tv_wine_storename.setText("存酒店铺："+wineModel.getStoreName());
			tv_wine_code.setText("领取凭证："+wineModel.getGetNo());
			tv_wine_address.setText("店铺地址："+wineModel.getAddress());
		}
	}

	private void getData() {
		// Expects a bundle extra named "arg1" holding a serializable under the key "wineModel".
		wineModel = (WineModel) getActivity().getIntent().getBundleExtra("arg1").getSerializable("wineModel");
	}

	private void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.title.setText("酒券");
		titleBarViewController.back.setVisibility(View.VISIBLE);
		// Back simply closes the hosting activity.
		titleBarViewController.back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	/**
	 * Empty because this screen issues no asynchronous requests.
	 */
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,CommonRespInfo commonRespInfo) {
		
	}

}
