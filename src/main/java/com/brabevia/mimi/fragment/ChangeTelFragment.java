/*
 * Lets the user rebind their account to a new phone number in two steps: request an SMS
 * verification code for the number, then submit the number together with the code. Both button
 * clicks go through onClick, which checks the fields and posts a form through loadData under a
 * distinct async tag. userDoInUI later gets the reply and uses that tag to decide what to do.
 * Success on the code request starts a countdown on the code button. Success on the change stores
 * the new number in preferences and returns it to the calling activity.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.GetVerifyCodeButtonTimer;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

/**
 * 更改手机号 fragment
 */
public class ChangeTelFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Async tags passed to loadData and handed back to userDoInUI, which uses them to tell the
	 * code-request reply from the change-phone reply.
	 */
	private static final int ASYNC_NUM_GET_REG_VERIFY_CODE = 10001;
	private static final int ASYNC_NUM_USER_CHANGEPHONE = 10002;
	/**
	 * Sent as the codeType body parameter of the verification-code request.
	 */
	private String PHONE_MSG_REST_PHONE = "4";


	@ViewInject(R.id.view_title_bar_changephone)
	private View titleBarView; // ------------------标题栏
	private TitleBarViewControllerNew titleBarViewController; // 标题栏 控制器

	@ViewInject(R.id.btn_get_verify_code)
	private Button btn_get_verify_code; // --------获取验证码 按钮

	@ViewInject(R.id.btn_change_commit)
	private Button btn_change_commit; // ----------提交修改

	@ViewInject(R.id.et_new_num)
	private EditText et_new_num; // --------------新手机号

	@ViewInject(R.id.et_verification_code)
	private EditText et_verification_code; // ----验证码

	private SharedPreferences sp;

	/**
	 * Passed to setResult as the result code when the change succeeds, so the caller can recognise
	 * this screen's result.
	 */
	public static final int REQEUST_CODE = 103;//用来标识从哪个Fragment请求 的码

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_info_change_phone, null);
		// Injection fills the @ViewInject fields from the inflated layout, so it must run before
		// initTitleBar and the setOnClickListener calls, which use those fields.
		ViewUtils.inject(this, view);

		initTitleBar(); // 标题栏

		btn_get_verify_code.setOnClickListener(this);
		btn_change_commit.setOnClickListener(this);

		return view;
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
		// Both branches act only when commonHandleHttpError returns true, and then treat a
		// respCode of "1" as success; any other code shows the server's respMsg.
		if (async_tag == ASYNC_NUM_GET_REG_VERIFY_CODE) {
			if(commonHandleHttpError(httpTask, commonRespInfo)) {
				if ("1".equals(commonRespInfo.respCode)){
					showToast("验证码已经发送，请您查收");
					// 60000 ms total with a 1000 ms tick gives a 60-step countdown on the button;
					// the timer is stored as the button's tag so onDestroy can find and cancel it.
					GetVerifyCodeButtonTimer timer = new GetVerifyCodeButtonTimer(
							btn_get_verify_code, 60000, 1000);
					timer.start();
					btn_get_verify_code.setTag(timer);
				}else {
					showToast(commonRespInfo.respMsg);
				}
			}
		}
		if (async_tag == ASYNC_NUM_USER_CHANGEPHONE) {
			if(commonHandleHttpError(httpTask, commonRespInfo)) {
				if ("1".equals(commonRespInfo.respCode)) {
					// Replaces the saved username with the new number and blanks the saved
					// password in the "PassWord" preferences.
					sp = this.getActivity().getSharedPreferences("PassWord", this.getActivity().MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("username", et_new_num.getText().toString().trim());
					editor.putString("password","");
					editor.commit();
					showToast(commonRespInfo.respMsg);

					// The new number is read again from the edit text, so it carries whatever the
					// field holds when the reply arrives.
					Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), MyInfoFragment.class);
					intent.putExtra("phoneNum", et_new_num.getText().toString().trim());
					getActivity().setResult(REQEUST_CODE, intent);  //向Fragment传递数据
					getActivity().finish();

				}else {
					showToast(commonRespInfo.respMsg);
				}
			}
		}
	}

	// 初始化 标题栏
	private void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		titleBarViewController.title.setText("修改绑定手机");
		titleBarViewController.title.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only an empty (after trim) number is rejected here; no format check is made before
		// posting.
		if (id == btn_get_verify_code.getId()) {// 获取验证码
			String phoneNum = et_new_num.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNum)) {
				showToast("请输入正确的手机号");
			} else {
				RequestParams params = new RequestParams();
				params.addBodyParameter("codeType", PHONE_MSG_REST_PHONE);
				params.addBodyParameter("phone", phoneNum);
				loadData(ASYNC_NUM_GET_REG_VERIFY_CODE,
						HttpRequest.HttpMethod.POST, "http://demo.chatapp.example/mobile/default/getVerifyCode", params,
						true, false);
			}
		}
		if(id == btn_change_commit.getId()) // 提交修改
		{
			String phone = et_new_num.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				showToast("请输入正确的手机号");
			} else {
				// 判断验证码有没有填写
				String verifyCode = et_verification_code.getText().toString().trim();
				// The change request is sent only when both the number and the code are non-empty.
				if (TextUtils.isEmpty(verifyCode)) {
					showToast("请输入您收到的验证码");
				} else {
					// 创建表单
					RequestParams params = new RequestParams();
					params.addBodyParameter("phone", phone);
					params.addBodyParameter("verifyCode", verifyCode);
					loadData(ASYNC_NUM_USER_CHANGEPHONE, HttpRequest.HttpMethod.POST, "http://demo.chatapp.example/mobile/user/saveUserPhone",
							params, true, true);
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The tag is checked with instanceof because it is set only after a successful code
		// request; without the cancel, a running countdown would go on ticking against a destroyed
		// view.
		if (btn_get_verify_code != null && btn_get_verify_code.getTag() instanceof GetVerifyCodeButtonTimer) {
			((GetVerifyCodeButtonTimer) btn_get_verify_code.getTag()).cancel();
		}
	}
}
