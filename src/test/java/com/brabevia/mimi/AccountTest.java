package com.brabevia.mimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brabevia.mimi.fragment.LoginFragment;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.service.MimiService;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.ui.GuideActivity;
import com.brabevia.mimi.ui.LoadingActivity;
import com.brabevia.mimi.ui.MainActivity;
import com.brabevia.mimi.util.Md5;
import com.brabevia.mimi.util.MiMiLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static final String USER = "{\"userId\":\"7\",\"userName\":\"mimi7\",\"nickname\":\"Mimi\",\"token\":\"tok7\",\"sex\":\"1\","
			+ "\"age\":\"20\",\"signature\":\"hi\",\"isMarketer\":\"0\",\"headShot\":\"\",\"phone\":\"13800000000\"}";

	private MiMiApplication app;
	private int mark;

	@Before
	public void setUp() {
		app = MiMiApplication.getInstance();
		// static state that lives as long as the app's one process: here it would outlive the test's application
		ReflectionHelpers.setStaticField(MiMiLogin.class, "mMiMiApplication", app);
		LoginFragment.active = false;
		mark = Backend.requests(" ").size();
		Backend.ok("mobile/msg/index", "[]");
	}

	@Test
	public void loginFromTheMyTabLogsInAndLaterRequestsCarryTheToken() {
		Backend.ok("mobile/default/login", USER);
		Activity my = myTab();
		assertEquals("去登录", text(my, R.id.my_info_head_name));
		click(my, R.id.rl_my_info);
		Activity login = next(my);
		type(login, R.id.et_username, "13800000000");
		type(login, R.id.et_password, "secret1");
		click(login, R.id.to_login);
		String sent = sent("mobile/default/login");
		assertTrue(sent, sent.contains("loginKey=13800000000 password=" + Md5.toMd5("secret1")));
		Backend.waitFor(login::isFinishing);
		assertTrue(app.isLogin());
		assertTrue(sent("mobile/msg/index").contains("userId=7"));
		assertEquals("Mimi", text(my, R.id.my_info_head_name));
		click(my, R.id.rl_my_info);
		next(my);
		assertTrue(sent("mobile/user/getUserInfo").contains("userId=7 isSelf=1 token=tok7"));
	}

	@Test
	public void loginChecksItsInputAndShowsTheServersRefusal() {
		Activity login = open(LoginFragment.class);
		type(login, R.id.et_username, "13800000000");
		click(login, R.id.to_login);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_username, "1380000");
		type(login, R.id.et_password, "secret1");
		click(login, R.id.to_login);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		assertTrue(since("mobile/default/login").isEmpty());

		Backend.reply("mobile/default/login", "{\"respCode\":\"0\",\"respMsg\":\"密码错误\"}");
		type(login, R.id.et_username, "13800000000");
		click(login, R.id.to_login);
		Backend.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(app.isLogin() || login.isFinishing());
	}

	@Test
	public void savedLoginLogsInWhenTheAppStarts() {
		Backend.ok("mobile/default/login", USER);
		prefs("LOGIN").edit().putString("LOGIN_NAME", "13800000000").putString("LOGIN_PASSWORD", "secret1").commit();
		Robolectric.buildService(MimiService.class).create();
		assertTrue(sent("mobile/default/login").contains("loginKey=13800000000 password=" + Md5.toMd5("secret1")));
		Backend.waitFor(app::isLogin);
		assertEquals("tok7", app.getToken());
	}

	@Test
	public void loadingScreenAutoLoginOpensTheMainScreen() {
		Backend.ok("mobile/default/login", USER);
		prefs("guide").edit().putBoolean("isFirstIn", false).commit();
		prefs("PassWord").edit().putString("autoLogin", "true").putString("username", "13800000000").putString("password", "secret1").commit();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		String sent = sent("mobile/default/login");
		assertTrue(sent, sent.contains("loginKey=13800000000 password=" + Md5.toMd5("secret1") + " terminal=1"));
		assertEquals(MainActivity.class.getName(), Backend.nextStarted(loading).getComponent().getClassName());
		assertTrue(app.isLogin());
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstRunShowsTheGuideWhichOpensTheMainScreen() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent guideIntent = Backend.nextStarted(loading);
		assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
		ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		withText(pager, "立即体验").performClick();
		Intent mainIntent = Backend.nextStarted(guide);
		assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
		Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
		assertFalse(prefs("guide").getBoolean("isFirstIn", true));
	}

	// ---- helpers

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, 0);
	}

	private void loggedIn() {
		UserModel user = JSON.parseObject(USER, UserModel.class);
		app.setUser(user);
		app.setToken(user.getToken());
		app.setRespCode("1");
	}

	private static Activity myTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.setSelectionByIndex(3);
		return main.getLocalActivityManager().getCurrentActivity();
	}

	private static Activity open(Class<?> fragment) {
		return open(FragmentContainerActivity.getFragmentContainerActivityIntent(MiMiApplication.getInstance(), fragment));
	}

	private static Activity open(Intent intent) {
		return Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
	}

	/** Opens the fragment screen that the given activity started last. */
	private static Activity next(Activity from) {
		return open(Backend.nextStarted(from));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		TextView view = a.findViewById(id);
		shadowOf(a).setCurrentFocus(view);
		view.setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The view under root that shows the text. */
	private static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for a request to path sent during this test and returns the latest one. */
	private String sent(String path) {
		Backend.waitFor(() -> !since(path).isEmpty());
		List<String> lines = since(path);
		return lines.get(lines.size() - 1);
	}

	private List<String> since(String path) {
		List<String> all = Backend.requests(" ");
		List<String> found = new ArrayList<String>();
		for (String line : all.subList(mark, all.size())) {
			if (line.contains(path)) {
				found.add(line);
			}
		}
		return found;
	}
}
