/*
 * Shows a confirmation screen for a zero-cost order and settles it on the server. When the view is
 * created, the annotated fields are injected, the title bar is set up, and the pay-type row is
 * hidden. The order named by the host activity's "orderId" intent extra is then fetched, and its
 * reply in userDoInUI fills the store, item, unit price, count and total labels. Pressing submit
 * posts the same id to the zero-pay endpoint. A successful reply opens a dialog whose confirm
 * button returns RESULT_OK to the caller and closes the activity.
 */
package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;
import com.brabevia.mimi.SweetAlert.SweetAlertDialog;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.PayOrderModel;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

import java.text.DecimalFormat;

public class PayFreeFragment extends BaseFragment {
	
	@ViewInject(R.id.rg_pay_type)					private RadioGroup group;
	/**
	 * Filled by the ASYNC_GET_ORDER reply; stays null until that reply succeeds.
	 */
	private PayOrderModel order;
	
	@ViewInject(R.id.tv_all_price)					private TextView all_price;
	@ViewInject(R.id.tv_num)						private TextView num;
	@ViewInject(R.id.tv_price)						private TextView price;
	@ViewInject(R.id.tv_combo)						private TextView combo;
	@ViewInject(R.id.tv_special)					private TextView special;
	@ViewInject(R.id.tv_store_name)					private TextView store_name;
	@ViewInject(R.id.ll_shopping_time)				private LinearLayout ll_shopping_time;
	@ViewInject(R.id.ll_arrive_time)				private LinearLayout ll_arrive_time;
	@ViewInject(R.id.ll_pay_type)					private LinearLayout ll_pay_type;
	@ViewInject(R.id.tv_shopping_time)				private TextView tv_shopping_time;
	@ViewInject(R.id.tv_arrive_time)				private TextView tv_arrive_time;
	@ViewInject(R.id.submit)						private Button submit;
	
	/**
	 * Request tags passed to loadData and handed back to userDoInUI so the two replies can be told
	 * apart.
	 */
	private static final int ASYNC_GET_ORDER=1;
	private static final int ASYNC_PAY_FREE=2;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.pay_combo_confirm, null);
		// Injection must run before the init calls, because each of them uses the annotated view
		// fields.
		ViewUtils.inject(this, view);
		initTitleBar();
		initView();
		initData();
		initListener();
		return view;
	}
	
	private void initListener() {
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestParams params=new RequestParams();
				// The pay call sends the order id under the key "id", while the fetch in initData
				// sends it as "orderId".
				params.addBodyParameter("id", getActivity().getIntent().getStringExtra("orderId"));
				loadData(ASYNC_PAY_FREE,HttpRequest.HttpMethod.POST, "https://api.shop.example/mobile/order/zeroOrderPay", params, true, false);
			}
		});
	}

	private void initData() {
		RequestParams params=new RequestParams();
		params.addBodyParameter("orderId", getActivity().getIntent().getStringExtra("orderId"));
		// The objectType sent with the fetch is fixed to "mm_free" for this screen.
		params.addBodyParameter("objectType", "mm_free");
		loadData(ASYNC_GET_ORDER,HttpRequest.HttpMethod.POST, "https://api.shop.example/mobile/order/payOrder", params, true, true);
	}

	private void initView() {
		// No payment method is chosen for this order, so the pay-type row is hidden.
		ll_pay_type.setVisibility(View.GONE);
		submit.setText("确认订单");
	}
	
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,CommonRespInfo commonRespInfo) {
		// Each branch acts only when commonHandleHttpError returns true and the server's respCode
		// is "1"; any other reply leaves the screen as it is.
		if(async_tag==ASYNC_GET_ORDER){
			if(commonHandleHttpError(httpTask, commonRespInfo)){
				if(commonRespInfo.respCode.equals("1")){
					order=JSON.parseObject(commonRespInfo.data, PayOrderModel.class);
					store_name.setText(order.getStoreName());
					combo.setText(order.getObjectName());
					price.setText(order.getObjectPrice());
					num.setText(order.getObjectCount());
					// The total is unit price times count, both parsed from the model's strings:
					// "12.5" and "3" give 37.5, shown as "37.50". A non-numeric string makes the
					// parse throw.
					float cost = Float.parseFloat(order.getObjectPrice());
					int count = Integer.parseInt(order.getObjectCount());
					float aprice=(float) (cost*count);
					DecimalFormat df = new DecimalFormat("0.00");
					all_price.setText(df.format(aprice)+"");
				}
			}
		}else if(async_tag==ASYNC_PAY_FREE){
			if(commonHandleHttpError(httpTask, commonRespInfo)){
				if(commonRespInfo.respCode.equals("1")){
					showDialog();
				}
			}
		}
	}
	
	private void showDialog() {
		SweetAlertDialog sweetAlertDialog=new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE);
		// Not cancelable, so the dialog can only be left through its confirm button.
		sweetAlertDialog.setCancelable(false);
		sweetAlertDialog.setTitleText("恭喜你,付款成功");
		sweetAlertDialog.setContentText("消费码已发送至您的手机");
		sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				// RESULT_OK tells the activity that started this one that the payment went
				// through, and then the activity closes.
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		});
		sweetAlertDialog.show();
	}

	@ViewInject(R.id.topbar)
	private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;
	
	private void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.title.setText("支付订单");
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes the activity without setting a result.
				getActivity().finish();
			}
		});
	}
}
