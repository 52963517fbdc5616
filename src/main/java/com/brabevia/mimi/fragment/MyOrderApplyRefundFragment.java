/*
 * Applies for a refund on one order, whose id comes from the "orderId" intent extra. onCreateView
 * posts that id at once; userDoInUI then fills the order labels and builds one radio button per
 * refund reason, tagging each button with its RefundReasonModule. Checking a button replaces
 * mRefundReasonModule, and the reason with id "14" reveals a free-text field. The submit button
 * checks that a reason was chosen and posts its id and text. A successful reply closes every
 * activity tracked by ExitApplication and then this one.
 */
package com.brabevia.mimi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.ExitApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.PayOrderModel;
import com.brabevia.mimi.model.RefundReasonModule;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请退款
 * 
 */

public class MyOrderApplyRefundFragment extends BaseFragment {

	/**
	 * Tags that userDoInUI uses to tell the info reply from the submit reply.
	 */
	private static final int ASYNC_GET_REFUND_INFO = 1001;
	private static final int ASYNC_SUBMIT_REFUND = 1002;
	private String orderId;
	@ViewInject(R.id.topbar)
	private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_price)
	private TextView tv_price;
	@ViewInject(R.id.tv_num)
	private TextView tv_num;
	@ViewInject(R.id.rg_refund_reason)
	private RadioGroup rg_refund_reason;
	private List<RefundReasonModule> mRefundReasonModules;
	private PayOrderModel order;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	@ViewInject(R.id.et_other_reason)
	private EditText et_other_reason;
	/**
	 * Starts as an empty module whose id stays null until a button is checked; submit rejects that
	 * state.
	 */
	private RefundReasonModule mRefundReasonModule = new RefundReasonModule();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_order_apply_refund, null);
		ViewUtils.inject(this, view);
		initTiltleBar();
		orderId = getActivity().getIntent().getStringExtra("orderId");
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderId", orderId);
		loadData(ASYNC_GET_REFUND_INFO, HttpRequest.HttpMethod.POST, "http://api.example/mobile/order/refund",
				params, true, true);
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mRefundReasonModule.getId() == null) {
					showToast("退款总得有个理由吧...");
					return;
				}
				// For reason "14", the typed text becomes the reason value. Because this is the
				// same object stored as the button's tag, setValue also changes that tag's text.
				if ("14".equals(mRefundReasonModule.getId())) {
					// Only an exactly empty field is rejected; text made only of spaces still
					// passes.
					if ("".equals(et_other_reason.getText().toString())) {
						showToast("退款总得有个理由吧...");
						return;
					} else {
						mRefundReasonModule.setValue(et_other_reason.getText()
								.toString());
					}
				}
				RequestParams requestParams = new RequestParams();
				requestParams.addBodyParameter("orderId", orderId);
				requestParams.addBodyParameter("refundType",
						mRefundReasonModule.getId());
				requestParams.addBodyParameter("refundDesc",
						mRefundReasonModule.getValue());
				loadData(ASYNC_SUBMIT_REFUND, HttpRequest.HttpMethod.POST,
						"http://api.example/mobile/order/postRefund", requestParams, true, true);

			}
		});
		return view;
	}

	private void initTiltleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		titleBarViewController.title.setText("申请退款");
		titleBarViewController.title.setVisibility(View.VISIBLE);
	}

	/**
	 * Fires on both checking and unchecking. Only the checked side acts, so switching from reason
	 * A to reason B leaves B in mRefundReasonModule and sets the text field to match B.
	 */
	CompoundButton.OnCheckedChangeListener listenerreFundReason = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				mRefundReasonModule = (RefundReasonModule) buttonView.getTag();
				if ("14".equals(mRefundReasonModule.getId())) {
					et_other_reason.setVisibility(View.VISIBLE);
				} else {
					et_other_reason.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_GET_REFUND_INFO) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				try {
					// The data is expected to hold a "list" array of reasons and an "order"
					// object; optString returns an empty string when either key is absent.
					JSONObject jsonObject = new JSONObject(commonRespInfo.data);
					mRefundReasonModules = JSON.parseArray(
							jsonObject.optString("list"),
							RefundReasonModule.class);
					order = JSON.parseObject(jsonObject.optString("order"),
							PayOrderModel.class);
					tv_name.setText(order.getObjectName());
					tv_num.setText(order.getObjectCount());
					tv_price.setText(order.getObjectPrice());
					// Adding the buttons to the RadioGroup keeps at most one checked at a time,
					// and the tag lets the listener recover the reason without an index lookup.
					for (RefundReasonModule refundReasonModule : mRefundReasonModules) {
						RadioButton radioButton = new RadioButton(getActivity());
						radioButton.setText(refundReasonModule.getValue());
						radioButton.setTag(refundReasonModule);
						radioButton
								.setOnCheckedChangeListener(listenerreFundReason);
						rg_refund_reason.addView(radioButton);
					}

				} catch (JSONException e) {
					// On a parse failure the screen stays open, showing no reasons or only part of
					// them.
					e.printStackTrace();
				}

			} else if (commonRespInfo != null) {
				showToast(commonRespInfo.respMsg);
			}

		} else if (async_tag == ASYNC_SUBMIT_REFUND) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				showToast("退款申请已提交，请等待处理...");
				// Closes all tracked activities first and then this fragment's own activity.
				ExitApplication mExitApplication = ExitApplication.getInstance();
				mExitApplication.finishAllActivity();
				getActivity().finish();

			} else if (commonRespInfo != null) {
				showToast(commonRespInfo.respMsg);
			}
		}
	}
}
