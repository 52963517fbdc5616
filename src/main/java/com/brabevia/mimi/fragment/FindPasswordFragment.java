/*
 * Resets a forgotten password in two requests. One button asks the server to text a verification
 * code to the phone, and the submit button sends the phone, the code and the new password. Both go
 * through loadData and return to userDoInUI, which tells them apart by their async tags. A
 * successful code request starts a one-minute countdown on the code button and stores it in the
 * button's tag so onDestroy can cancel it. A successful reset hands the phone and password back to
 * the calling activity and closes the page.
 */
package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.util.GetVerifyCodeButtonTimer;
import com.brabevia.mimi.util.Md5;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

/**
 * 忘记密码（更改密码）页面
 *
 */
public class FindPasswordFragment extends BaseFragment implements View.OnClickListener {

	@ViewInject(R.id.view_title_bar)
	private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;
	
	@ViewInject(R.id.content_wrap)
	private View content_wrap;
	
	@ViewInject(R.id.to_submit)
	private Button to_submit;
	
	@ViewInject(R.id.get_note_code)
	private Button get_note_code;
	
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	
	@ViewInject(R.id.et_note_code)
	private EditText et_note_code;
	
	@ViewInject(R.id.et_password)
	private EditText et_password;
	/**
	 * Keyboard service, fetched in onCreateView and used by the touch listener on content_wrap.
	 */
	InputMethodManager imm;
	
	private static final int ASYNC_NUM_GET_REG_VERIFY_CODE = 10001;	// 请求获取注册验证码异步标示
	private static final int ASYNC_NUM_FORGET_PASSWORD = 10002;	//	忘记密码异步标示
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.find_password_new, null);
		ViewUtils.inject(this,view);
		imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		to_submit.setOnClickListener(this);
		get_note_code.setOnClickListener(this);
		content_wrap.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the touch continue to other handlers after the keyboard is
				// hidden.
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				return false;
			}
		});
		initTitleBar();
		return view;
	}
	
	private void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.title.setText("忘记密码");
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
	}
	
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_NUM_GET_REG_VERIFY_CODE) {
			if(commonHandleHttpError(httpTask, commonRespInfo)){
				// 60000 ms in total with 1000 ms ticks, which gives 60 ticks.
				GetVerifyCodeButtonTimer countdownTimer = new GetVerifyCodeButtonTimer(get_note_code, 60000,1000);
				countdownTimer.start();
				showToast("验证码已经发送，请您查收");
				// Kept in the button's tag so onDestroy can find and cancel the running countdown.
				get_note_code.setTag(countdownTimer);
			}
		} else if (async_tag == ASYNC_NUM_FORGET_PASSWORD) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				// After the common error check passes, any code other than "1" counts as failure.
				if (commonRespInfo.respCode.equals("1")) {
					showToast("密码修改成功，请重新登陆");
					Intent data=new Intent();
					// The caller gets the plain trimmed password, not the hash, together with the
					// phone, as result extras.
					data.putExtra("userName", et_phone.getText().toString().trim());
					data.putExtra("passWord", et_password.getText().toString().trim());
					getActivity().setResult(Activity.RESULT_OK, data);
					getActivity().finish();
				} else {
					showToast("密码修改失败");
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_note_code:
			String phone = et_phone.getText().toString().trim();

			// Phone validation is only non-empty plus a length of exactly 11 characters:
			// "12345678901" passes, "1234567890" does not.
			if (android.text.TextUtils.isEmpty(phone)) {
				showToast("手机号不能为空");
			} else if (phone.length() != 11) {
				showToast("手机号码格式不对，请重新输入！");
			} else {
				RequestParams getVerifyCodeBody = new RequestParams();
				getVerifyCodeBody.addBodyParameter("phone", phone);
				getVerifyCodeBody.addBodyParameter("codeType", "2");
				loadData(ASYNC_NUM_GET_REG_VERIFY_CODE, HttpRequest.HttpMethod.POST, "http://demo.appserver.example/mobile/default/getVerifyCode", getVerifyCodeBody, true, false);
			}
			break;
		case R.id.to_submit:
			String get_phone = et_phone.getText().toString().trim();
			String get_verify_code = et_note_code.getText().toString().trim();
			String get_password = et_password.getText().toString().trim();

			// Checks run in order and stop at the first failure, so each tap shows at most one
			// toast.
			if (android.text.TextUtils.isEmpty(get_phone)) {
				showToast("用户名不能为空");
			} else if (get_phone.length() != 11) {
				showToast("手机号码格式不对，请重新输入！");
			} else if (android.text.TextUtils.isEmpty(get_verify_code)) {
				showToast("请输入您收到的验证码");
			} else if (android.text.TextUtils.isEmpty(get_password)) {
				showToast("密码不能为空");
			} else if (get_password.length() < 6 || get_password.length() > 32) {
				showToast("密码输入有误，请重新输入");
			} else {
				// Only the hash is sent. It goes as both password and confirm, so the two always
				// match.
				String md5Password = Md5.toMd5(get_password);

				RequestParams body = new RequestParams();
				body.addBodyParameter("phone", get_phone);
				body.addBodyParameter("code", get_verify_code);
				body.addBodyParameter("password", md5Password);
				body.addBodyParameter("confirm", md5Password);

				loadData(ASYNC_NUM_FORGET_PASSWORD, HttpRequest.HttpMethod.POST, "http://demo.appserver.example/mobile/default/forgetPassword", body, true, false);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers destruction before injection, and the instanceof test skips the
		// cancel when no code was ever requested and the tag is still null.
		if (get_note_code != null && get_note_code.getTag() instanceof GetVerifyCodeButtonTimer) {
			((GetVerifyCodeButtonTimer) get_note_code.getTag()).cancel();
		}
	}
}
