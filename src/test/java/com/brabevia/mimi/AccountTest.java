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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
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

	@Test
	public void registerNeedsTheRulesThenLogsTheNewUserIn() {
		Backend.ok("mobile/default/getRegVerifyCode", "{}");
		Backend.ok("mobile/default/reg", "{}");
		Backend.ok("mobile/default/login", USER);
		Activity login = open(LoginFragment.class);
		click(login, R.id.to_register);
		IntentForResult toRegister = forResult(login);
		Activity register = open(toRegister.intent);
		type(register, R.id.et_phone, "13900000000");
		click(register, R.id.get_note_code);
		assertTrue(sent("mobile/default/getRegVerifyCode").contains("phone=13900000000 codeType=0"));
		Backend.waitFor(() -> "验证码已经发送，请您查收".equals(ShadowToast.getTextOfLatestToast()));
		type(register, R.id.et_note_code, "1234");
		type(register, R.id.et_password, "secret1");
		click(register, R.id.to_register);
		assertEquals("您必须同意我们的用后协议才能注册", ShadowToast.getTextOfLatestToast());

		click(register, R.id.to_mimi_rule);
		IntentForResult toRule = forResult(register);
		Activity rule = open(toRule.intent);
		withText(rule.getWindow().getDecorView(), "同意").performClick();
		result(register, toRule, rule);
		assertTrue(((CheckBox) register.findViewById(R.id.agree_mimi_rul)).isChecked());
		click(register, R.id.to_register);
		assertTrue(sent("mobile/default/reg").contains("regKey=13900000000 password=" + Md5.toMd5("secret1") + " code=1234"));
		Backend.waitFor(register::isFinishing);
		result(login, toRegister, register);
		assertTrue(sent("mobile/default/login").contains("loginKey=13900000000 password=" + Md5.toMd5("secret1")));
		Backend.waitFor(app::isLogin);
	}

	@Test
	public void findPasswordChecksItsInputAndHandsThePhoneBackToLogin() {
		Backend.ok("mobile/default/getVerifyCode", "{}");
		Backend.ok("mobile/default/forgetPassword", "{}");
		Activity login = open(LoginFragment.class);
		click(login, R.id.to_find_password);
		IntentForResult toFind = forResult(login);
		Activity find = open(toFind.intent);
		type(find, R.id.et_phone, "139000");
		click(find, R.id.get_note_code);
		assertEquals("手机号码格式不对，请重新输入！", ShadowToast.getTextOfLatestToast());
		type(find, R.id.et_phone, "13900000000");
		click(find, R.id.get_note_code);
		assertTrue(sent("mobile/default/getVerifyCode").contains("phone=13900000000 codeType=2"));
		type(find, R.id.et_note_code, "1234");
		type(find, R.id.et_password, "12345");
		click(find, R.id.to_submit);
		assertEquals("密码输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
		type(find, R.id.et_password, "secret2");
		click(find, R.id.to_submit);
		String md5 = Md5.toMd5("secret2");
		assertTrue(sent("mobile/default/forgetPassword").contains("phone=13900000000 code=1234 password=" + md5 + " confirm=" + md5));
		Backend.waitFor(find::isFinishing);
		assertEquals("密码修改成功，请重新登陆", ShadowToast.getTextOfLatestToast());
		result(login, toFind, find);
		assertEquals("13900000000", text(login, R.id.et_username));
	}

	@Test
	public void myTabRowsOpenTheirScreens() {
		loggedIn();
		Activity my = myTab();
		assertEquals("Mimi", text(my, R.id.my_info_head_name));
		assertEquals(View.GONE, my.findViewById(R.id.rl_my_packet).getVisibility());
		Object[] rows = { R.id.my_info_head_wallpager, "ChangeWallpagerFragment", R.id.rl_my_info, "MyInfoFragment",
				R.id.rl_my_friend, "MyFriendsFragment", R.id.rl_my_photoalbum, "MyAlbum", R.id.rl_my_trend, "MyTrendsFragment",
				R.id.rl_my_coupon, "MyCouponBagFragment", R.id.to_order_need_consume, "MyOrderNeedConsumeListFragment",
				R.id.to_order_done, "MyOrderDoneListFragment", R.id.to_order_refund, "MyOrderRefundListFragment",
				R.id.rl_my_shopping_cart, "MyShoppingCartFragment", R.id.rl_my_packet, "MyRedPacketFragment",
				R.id.rl_my_salesman, "ToBeSalemanFragment", R.id.rl_my_wine, "MyWineListFragment",
				R.id.rl_my_activity, "ui.MyActActivityNew", R.id.rl_my_circle, "ui.MyCircleActivity",
				R.id.rl_info_setting, "SettingFragment" };
		for (int i = 0; i < rows.length; i += 2) {
			click(my, (Integer) rows[i]);
			Intent intent = Backend.nextStarted(my);
			String screen = intent.getComponent().getClassName();
			if (screen.equals(FragmentContainerActivity.class.getName())) {
				screen = intent.getStringExtra("FRAGMENT_CLASS_NAME");
			}
			assertEquals("com.brabevia.mimi." + (rows[i + 1].toString().startsWith("ui.") ? "" : "fragment.") + rows[i + 1], screen);
			Robolectric.buildActivity(classOf(intent.getComponent().getClassName()), intent).setup();
		}
	}

	@Test
	public void aNewWallpaperShowsOnTheMyTab() {
		loggedIn();
		Activity my = myTab();
		click(my, R.id.my_info_head_wallpager);
		IntentForResult toWall = forResult(my);
		Activity wall = open(toWall.intent);
		GridView grid = wall.findViewById(R.id.changewallpager_display);
		grid.getAdapter().getView(3, null, grid).performClick();
		result(my, toWall, wall);
		assertEquals(R.drawable.wallpaper_title_new_3, shadowOf(my.findViewById(R.id.my_info_head_wallpager).getBackground()).getCreatedFromResId());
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

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(String name) {
		try {
			return (Class<? extends Activity>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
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

	/** The screen that from has just started for a result, with the request code. */
	private static IntentForResult forResult(Activity from) {
		Backend.nextStarted(from);
		return shadowOf(from).getNextStartedActivityForResult();
	}

	/** Hands the result that the finished screen set to the screen that asked for it. */
	private static void result(Activity to, IntentForResult request, Activity finished) {
		shadowOf(to).callOnActivityResult(request.requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Opens the fragment screen that the given activity started last. */
	private static Activity next(Activity from) {
		return open(Backend.nextStarted(from));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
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
