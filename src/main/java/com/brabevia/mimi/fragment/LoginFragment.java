/*
 * Login form that checks the entered phone number and password, then hands them to
 * MiMiLogin.toLogin. It fills the username from the "LOGIN_NAME" key of the "LOGIN" preferences.
 * Register and find-password screens are started for a result: a successful registration fills
 * both fields and logs in at once, while a password recovery fills only the username. The static
 * active flag is true from onCreateView until onDestroy. userDoInUI is empty because this fragment
 * calls no loadData.
 */
package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.BaseUtil;
import com.brabevia.mimi.util.MiMiLogin;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Request codes that onActivityResult uses to tell the two returning screens apart.
	 */
	private static final int REQUEST_CODE_FORGETPWD=2;
	private static final int REQUEST_CODE_REGISTER=1;
	@ViewInject(R.id.content_wrap)
	private View content_wrap;
	@ViewInject(R.id.to_find_password)
	private TextView to_find_password;
	@ViewInject(R.id.to_register)
	private TextView to_register;
	@ViewInject(R.id.to_login)
	private Button to_login;
	@ViewInject(R.id.et_username)
	private EditText et_username;
	@ViewInject(R.id.et_password)
	private EditText et_password;
	InputMethodManager imm;
	/**
	 * Static, so it is shared by every instance: set true in onCreateView and false in onDestroy.
	 */
	public static boolean active=false;
	private SharedPreferences sp=null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_fragment_new, null);
		ViewUtils.inject(this, view);
		 sp =getActivity().getSharedPreferences("LOGIN",
				 
				Context.MODE_PRIVATE);
		 imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		to_register.setOnClickListener(this);
		to_find_password.setOnClickListener(this);
		to_login.setOnClickListener(this);
		// With no saved name the value is null, and the field stays empty.
		et_username.setText(sp.getString("LOGIN_NAME", null));
		// Touching the background hides the keyboard; returning false lets the touch continue to
		// other handlers.
		content_wrap.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return false;
			}
		});
		active=true;
		return view;
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.to_find_password) {
			// 找回密码
			Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), FindPasswordFragment.class);
			startActivityForResult(intent, REQUEST_CODE_FORGETPWD);

		} else if (id == R.id.to_register) {
			// 注册
			Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), RegisterFragment.class);
			startActivityForResult(intent, REQUEST_CODE_REGISTER);

		} else if (id == R.id.to_login) {
			// 登录
			login();
			
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		active=false;
	}
	private void login() {
		((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(content_wrap.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// Both values are trimmed, so input made only of spaces counts as empty.
		String loginKey = et_username.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		if (TextUtils.isEmpty(loginKey)) {
			showToast("请输入用户名");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			showToast("请输入密码");
			return;
		}
		if (loginKey.equals("")) {
			showToast("登录帐号不能为空哦~");
			return;
		}


		// The login key must pass BaseUtil.isphone, so anything it rejects stops here with a
		// toast.
		if (!BaseUtil.isphone(loginKey)) {
			showToast("请输入正确的手机号");
			return;
		}
		MiMiLogin.toLogin(getActivity(), loginKey, password, false, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//注册成功
		if (requestCode ==REQUEST_CODE_REGISTER) {
			if(resultCode == Activity.RESULT_OK){
				// Registration returns "userName" and "passWord", and login() then runs the same
				// checks on them.
				et_username.setText(data.getStringExtra("userName"));
				et_password.setText(data.getStringExtra("passWord"));
				login();

			}
		} else if(REQUEST_CODE_FORGETPWD==requestCode){
			if(Activity.RESULT_OK ==resultCode){
				et_username.setText(data.getStringExtra("userName"));
			}
		}else{
			// Request codes not handled here go to the base class.
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

}
