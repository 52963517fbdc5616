package com.brabevia.mimi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.G;

/**
 * Settings: rows opening the password, wallpaper and about screens, and, when logged in, a
 * logout button.
 */
public class SettingFragment extends BaseFragment {

	private static final int ASYNC_LOGOUT = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		addRow(root, "设置", null);
		addRow(root, "修改密码", FindPasswordFragment.class);
		addRow(root, "更换背景", ChangeWallpagerFragment.class);
		addRow(root, "关于咪咪", SettingAboutMizuFragment.class);
		addRow(root, "关于我们", SettingAboutUsFragment.class);
		if (application.isLogin()) {
			Button logout = new Button(getActivity());
			logout.setText("退出登录");
			logout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadData(ASYNC_LOGOUT, HttpRequest.HttpMethod.POST, G.Host.URL_USER_LOGOUT,
							new RequestParams(), true, false);
				}
			});
			root.addView(logout);
		}
		return root;
	}

	/**
	 * Adds a text row; with a fragment class, tapping it opens that fragment.
	 */
	private void addRow(LinearLayout root, String text, final Class<?> fragmentClass) {
		TextView row = new TextView(getActivity());
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		row.setPadding(padding, padding, padding, padding);
		row.setText(text);
		row.setTextSize(16);
		if (fragmentClass != null) {
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(FragmentContainerActivity.getFragmentContainerActivityIntent(
							getActivity(), fragmentClass));
				}
			});
		}
		root.addView(row);
	}

	/**
	 * The logout is done locally whatever the server answers: the login state and token are
	 * dropped, the saved password that MiMiLogin.autoLogin would log in with is removed (the name
	 * stays for the login screen) and auto-login is turned off, so the next start stays logged out.
	 */
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_LOGOUT) {
			application.setRespCode(null);
			application.setToken("");
			getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit()
					.remove("LOGIN_PASSWORD").commit();
			getActivity().getSharedPreferences("PassWord", Context.MODE_PRIVATE).edit()
					.putString("autoLogin", "false").commit();
			showToast("已退出登录");
			getActivity().finish();
		}
	}
}
