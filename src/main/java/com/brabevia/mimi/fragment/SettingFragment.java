package com.brabevia.mimi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.G;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

/**
 * Settings, under the title bar: rows opening the password, wallpaper and about screens, and,
 * when logged in, a logout button.
 */
public class SettingFragment extends BaseFragment {

	private static final int ASYNC_LOGOUT = 1;

	private TitleBarViewControllerNew titleBarViewControllerNew;
	@ViewInject(R.id.topbar)
	private View titleBarView;
	@ViewInject(R.id.tv_change_password)
	private TextView tv_change_password;
	@ViewInject(R.id.tv_change_wallpaper)
	private TextView tv_change_wallpaper;
	@ViewInject(R.id.tv_about_mimi)
	private TextView tv_about_mimi;
	@ViewInject(R.id.tv_about_us)
	private TextView tv_about_us;
	@ViewInject(R.id.btn_logout)
	private Button btn_logout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.setting_fragment, null);
		ViewUtils.inject(this, contentView);
		initTitleBar();
		openOnClick(tv_change_password, FindPasswordFragment.class);
		openOnClick(tv_change_wallpaper, ChangeWallpagerFragment.class);
		openOnClick(tv_about_mimi, SettingAboutMizuFragment.class);
		openOnClick(tv_about_us, SettingAboutUsFragment.class);
		if (application.isLogin()) {
			btn_logout.setVisibility(View.VISIBLE);
			btn_logout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadData(ASYNC_LOGOUT, HttpRequest.HttpMethod.POST, G.Host.URL_USER_LOGOUT,
							new RequestParams(), true, false);
				}
			});
		}
		return contentView;
	}

	/**
	 * Titled 设置; back closes the screen.
	 */
	private void initTitleBar() {
		titleBarViewControllerNew = new TitleBarViewControllerNew(titleBarView);
		titleBarViewControllerNew.title.setText("设置");
		titleBarViewControllerNew.title.setVisibility(View.VISIBLE);
		titleBarViewControllerNew.back.setVisibility(View.VISIBLE);
		titleBarViewControllerNew.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	/**
	 * Tapping the row opens the fragment class.
	 */
	private void openOnClick(View row, final Class<?> fragmentClass) {
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(FragmentContainerActivity.getFragmentContainerActivityIntent(
						getActivity(), fragmentClass));
			}
		});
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
