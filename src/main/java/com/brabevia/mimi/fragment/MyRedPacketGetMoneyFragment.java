/*
 * Withdraws red-packet balance through a form. onCreateView posts a getCash request whose response
 * fills accounts, shows the card number and phone, and unlocks both other requests: the code and
 * submit buttons do nothing while accounts is null. A successful code request starts a countdown
 * on the button and keeps it in the button's tag so onDestroy can cancel it. Submit checks three
 * fields and posts the withdrawal. On success it returns the new redCount as a RESULT_OK extra and
 * finishes, which MyRedPacketFragment reads in onActivityResult.
 */
package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.CashAccountsModel;
import com.brabevia.mimi.util.GetVerifyCodeButtonTimer;
import com.brabevia.mimi.util.Md5;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请提现的fragment
 */
public class MyRedPacketGetMoneyFragment extends BaseFragment {
	@ViewInject(R.id.tv_alipay_account)
	private TextView tv_alipay_account;
	@ViewInject(R.id.tv_phone_number)
	private TextView tv_phone_number;
	@ViewInject(R.id.et_get_number)
	private EditText et_get_number;
	@ViewInject(R.id.et_pay_password)
	private EditText et_pay_password;
	@ViewInject(R.id.et_phone_code)
	private EditText et_phone_code;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;

	@ViewInject(R.id.btn_get_code)
	private Button btn_get_code;

	@ViewInject(R.id.topbar)
	private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;

	/**
	 * Tags matched in userDoInUI to tell the three responses apart.
	 */
	private static final int ASYNC_GET_PHONE_CODE = 1001;
	private static final int ASYNC_SUBMIT = 1002;
	private static final int ASYNC_GET_CASH = 1003;

	/**
	 * Filled only by a successful getCash response; its phone, bank id and bank name feed the
	 * later requests.
	 */
	private CashAccountsModel accounts;

	/**
	 * Obtained in initTiltleBar and used by the back button to hide the keyboard before closing.
	 */
	private InputMethodManager imm;
	
	private MiMiApplication mMimiApplication = MiMiApplication.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_red_packet_get_money, null);
		ViewUtils.inject(this, view);
		initTiltleBar();
		// Fetched with no parameters as soon as the view exists, so the account fields can be
		// filled.
		loadData(ASYNC_GET_CASH, HttpRequest.HttpMethod.POST,
				"http://demo.app.example/mobile/redPacket/getCash", null, true, false);
		btn_get_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (accounts != null) {
					RequestParams requestParams = new RequestParams();
					requestParams
							.addBodyParameter("phone", accounts.getPhone());
					requestParams.addBodyParameter("codeType", "3");
					loadData(ASYNC_GET_PHONE_CODE, HttpRequest.HttpMethod.POST,
							"http://demo.app.example/mobile/default/getVerifyCode",
							requestParams, true, false);
				}
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Checks run in order and the first blank field (after trimming) stops with its
				// own toast; nothing is sent until all three are filled.
				if (et_get_number.getText() == null
						|| "".equals(et_get_number.getText().toString().trim())) {
					showToast("请输入提现金额");
				} else if (et_pay_password.getText() == null
						|| "".equals(et_pay_password.getText().toString()
								.trim())) {
					showToast("请输入支付密码");
				} else if (et_phone_code.getText() == null
						|| "".equals(et_phone_code.getText().toString().trim())) {
					showToast("请输入短信验证码");
				} else if (accounts != null) {
					RequestParams params = new RequestParams();
					// The amount and verification code are sent as typed, while the password is
					// trimmed before hashing.
					params.addBodyParameter("amount", ""
							+ et_get_number.getText());
					// The card number is taken from the text the getCash response put on screen.
					params.addBodyParameter("cardNo", ""
							+ tv_alipay_account.getText());
					params.addBodyParameter("bankId", accounts.getBankId());
					// Only the MD5 of the password is posted, never the plain text.
					String payPasswordMD5 = Md5.toMd5(et_pay_password.getText()
							.toString().trim());
					params.addBodyParameter("payPassWord", payPasswordMD5);
					params.addBodyParameter("verifyCode", ""
							+ et_phone_code.getText());
					params.addBodyParameter("bankName", accounts.getBankName());
					loadData(ASYNC_SUBMIT, HttpRequest.HttpMethod.POST,
							"http://demo.app.example/mobile/redPacket/cash", params, true, false);
				}
			}
		});
		return view;
	}

	private void initTiltleBar() {
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.view
				.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						getActivity().finish();
					}
				});
		titleBarViewController.title.setText("申请提现");
		titleBarViewController.title.setVisibility(View.VISIBLE);

	}
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_GET_PHONE_CODE) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				showToast("验证码已经发送，请您查收");
				// The timer is given 60 000 ms in total and a 1 000 ms interval, and it drives
				// btn_get_code.
				GetVerifyCodeButtonTimer mVerifyCodeButtonTimer = new GetVerifyCodeButtonTimer(
						btn_get_code, 60 * 1000, 1 * 1000);
				mVerifyCodeButtonTimer.start();
				// The tag keeps the timer reachable so onDestroy can stop it.
				btn_get_code.setTag(mVerifyCodeButtonTimer);
			} else if (commonRespInfo != null) {
				showToast(commonRespInfo.respMsg);
			}
		} else if (async_tag == ASYNC_SUBMIT) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				String redCount = "";
				try {
					JSONObject obj = new JSONObject(commonRespInfo.data);
					// optString falls back to the user's stored count when the key is absent. A
					// JSON parse failure leaves redCount as "".
					redCount = obj.optString("redCount", mMimiApplication.getUser_2().getRedCount());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				showToast("提现请求已发送，请等待。");
				Intent intent = new Intent();
				intent.putExtra("redCount",redCount);
				// The new count goes back to the caller through the result intent, and the caller
				// updates its header from it.
				getActivity().setResult(Activity.RESULT_OK,intent);
				getActivity().finish();
			} else if (commonRespInfo != null) {
				showToast(commonRespInfo.respMsg);
			}
		}else if(async_tag == ASYNC_GET_CASH){
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				// Failures of this request show no toast and leave accounts null, so the code and
				// submit buttons stay inert.
				accounts = JSON.parseObject(commonRespInfo.data,
						CashAccountsModel.class);
				tv_alipay_account.setText(accounts.getCardNo());
				tv_phone_number.setText(accounts.getPhone());
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a countdown still running when the fragment is destroyed, so it no longer drives
		// the button.
		if (btn_get_code != null && btn_get_code.getTag() instanceof GetVerifyCodeButtonTimer) {
			((GetVerifyCodeButtonTimer) btn_get_code.getTag()).cancel();
		}
	}
}
