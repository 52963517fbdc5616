/*
 * Splash screen that picks the next screen after a delay. It reads the "isFirstIn" flag from the
 * "guide" preferences, which defaults to true; on a first run it waits 5 s and opens GuideActivity
 * unless someone is already logged in. Otherwise, if the "PassWord" preferences hold autoLogin
 * "true" and a non-empty username and password, it posts an auto-login request and starts a 5 s
 * fallback timer; without auto-login it waits 2 s and opens MainActivity unless already logged in.
 * A successful login response stores the user and token in the application and opens MainActivity
 * after 1 s.
 */
package com.brabevia.mimi.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.ui.GuideActivity;
import com.brabevia.mimi.ui.MainActivity;
import com.brabevia.mimi.util.Md5;

public class LoadingFragment extends BaseFragment {

	private static final int ASYNC_AUTO_LOGIN = 0;
	private MiMiApplication mMiMiApplication = MiMiApplication.getInstance();
	/**
	 * True when the guide preferences have no "isFirstIn" entry, because true is the default
	 * passed to getBoolean.
	 */
	private boolean isFirstIn;

	private SharedPreferences spLogin = null;
	private SharedPreferences spIsFirstIn = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.loading_fragment, null);
		
		spIsFirstIn = getActivity().getSharedPreferences("guide", 0);
		isFirstIn = spIsFirstIn.getBoolean("isFirstIn", true);
	    if(isFirstIn == true){
			// Waits on a background thread so the sleep never blocks the UI thread.
			new Thread() {
				public void run() {
					try {
						sleep(5000);
						// getActivity() is null once the fragment has left its activity, so the
						// timer quits without navigating.
						if (getActivity() == null) return;// 已离开启动页
						// The empty branch means only a logged-out state moves on from here.
						if (MiMiApplication.getInstance().isLogin()) {
						} else {
							startActivity(new Intent(getActivity(), GuideActivity.class));
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};
			}.start();
	    }else {
			spLogin = getActivity().getSharedPreferences("PassWord", Context.MODE_PRIVATE);
			// autoLogin is stored as the string "true", not as a boolean.
			if ("true".equals(spLogin.getString("autoLogin", null))) {
				// Both values must be present and non-empty; if not, this branch schedules
				// nothing.
				if (spLogin.getString("username", null) != null && spLogin.getString("password", null) != null && !"".equals(spLogin.getString("username", null)) && !"".equals(spLogin.getString("password", null))) {
					String username = spLogin.getString("username", null);
					String password = spLogin.getString("password", null);
					RequestParams requestParams = new RequestParams();
					requestParams.addBodyParameter("loginKey", username);
					// The saved password is hashed with Md5.toMd5 before sending, along with
					// terminal "1" and the device id.
					requestParams.addBodyParameter("password", Md5.toMd5(password));
					requestParams.addBodyParameter("terminal", "1");
					requestParams.addBodyParameter("deviceId", MiMiApplication.getDEVICE_ID());
					loadData(ASYNC_AUTO_LOGIN, HttpRequest.HttpMethod.POST, "http://api.shop-demo.example/mobile/default/login", requestParams, false, false);
					// Runs alongside the login request: at 5 s it opens MainActivity only if
					// isLogin is still false, and it shows a toast that login is in progress.
					new Thread() {
						public void run() {
							try {
								sleep(5000);
								if (getActivity() == null) return;// 已离开启动页
								if (MiMiApplication.getInstance().isLogin()) {
								} else {
									// The toast must be posted to the UI thread because this code
									// runs on the timer thread.
									getActivity().runOnUiThread(new Runnable() { public void run() { showToast("正在为您登录中…"); } });
									startActivity(new Intent(getActivity(), MainActivity.class));
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
				}
			} else {
				new Thread() {
					public void run() {
						try {
							// This timer is shorter (2 s) because no login request is pending.
							sleep(2000);
							if (getActivity() == null) return;// 已离开启动页
							if (MiMiApplication.getInstance().isLogin()) {
							} else {
								startActivity(new Intent(getActivity(), MainActivity.class));
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
	    }
		return view;
   }
	
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_AUTO_LOGIN) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				try {
					UserModel user = JSON.parseObject(commonRespInfo.data, UserModel.class);
					mMiMiApplication.setRespCode(commonRespInfo.respCode.toString());
					// The user model and token are stored in the application only after the
					// response passes the error check.
					mMiMiApplication.setRespCode("1");
					mMiMiApplication.setUser(user);
					mMiMiApplication.setToken(user.getToken());
					// A 1 s delay lets the success toast show before MainActivity starts.
					new Thread() {
						public void run() {
							try {
								sleep(1000);
								if (getActivity() == null) return;// 已离开启动页
								getActivity().runOnUiThread(new Runnable() { public void run() { showToast("登录成功！"); } });
								startActivity(new Intent(getActivity(), MainActivity.class));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
				} catch (Exception e) {
				}
			}
		}
	}


}
