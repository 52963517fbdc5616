/*
 * Robolectric tests that drive the account screens as a user would: they type into views, click
 * them, and follow each screen the last one started. Backend.ok and Backend.reply set what a
 * server path answers. sent reads back the request text, which the asserts search for key=value
 * runs separated by single spaces, so they also fix the order of each request's parameters.
 * Screens started for a result are chained by hand: forResult takes the pending start and its
 * request code, open builds that screen, and result hands the finished screen's code and intent
 * back. Anything that settles later is awaited with Backend.waitFor before it is read.
 */
package com.brabevia.mimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brabevia.mimi.fragment.LoadingFragment;
import com.brabevia.mimi.fragment.LoginFragment;
import com.brabevia.mimi.fragment.ToBeSalemanSelectStoreFragment;
import com.brabevia.mimi.model.StoreModel;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.service.MimiService;
import com.brabevia.mimi.ui.ActCreateActivity;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.ui.GuideActivity;
import com.brabevia.mimi.ui.LoadingActivity;
import com.brabevia.mimi.ui.MainActivity;
import com.brabevia.mimi.util.GetUserHeadUtils;
import com.brabevia.mimi.util.Md5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends Backend {
	/**
	 * One profile answer shared by login, getUserInfo and loggedIn; the tests expect sex "1" to
	 * show as 男 and this non-marketer to have the red packet row hidden.
	 */
	private static final String USER = "{\"userId\":\"7\",\"userName\":\"mimi7\",\"nickname\":\"Mimi\",\"token\":\"tok7\",\"sex\":\"1\","
			+ "\"age\":\"20\",\"signature\":\"hi\",\"isMarketer\":\"0\",\"headShot\":\"\",\"phone\":\"13800000000\"}";

	private MiMiApplication app;

	@Before
	public void setUp() {
		// The application object is shared with the screens, so login state set by a screen is
		// read from it here.
		app = MiMiApplication.getInstance();
		// The message list answers empty in every test; the login test later checks that this
		// request carries userId=7.
		Backend.ok("mobile/msg/index", "[]");
	}

	@Test
	public void loginFromTheMyTabLogsInAndLaterRequestsCarryTheToken() {
		Backend.ok("mobile/default/login", USER);
		Activity my = myTab();
		// Logged out, the header shows the login prompt instead of a nickname, and the same row
		// leads to the login screen.
		assertEquals("去登录", text(my, R.id.my_info_head_name));
		click(my, R.id.rl_my_info);
		Activity login = next(my);
		type(login, R.id.et_username, "13800000000");
		type(login, R.id.et_password, "secret1");
		click(login, R.id.to_login);
		String sent = sent("mobile/default/login");
		// The password goes out as its MD5, not as typed; sent is passed as the failure text so a
		// mismatch prints the whole request.
		assertTrue(sent, sent.contains("loginKey=13800000000 password=" + Md5.toMd5("secret1")));
		// The login screen closes itself on success, so waiting for that lets the reply be handled
		// before isLogin is read.
		Backend.waitFor(login::isFinishing);
		assertTrue(app.isLogin());
		assertTrue(sent("mobile/msg/index").contains("userId=7"));
		// The my tab was built before login and still picks up the new nickname.
		assertEquals("Mimi", text(my, R.id.my_info_head_name));
		click(my, R.id.rl_my_info);
		next(my);
		// Logged in, the same row opens the profile instead, and its request carries the token.
		assertTrue(sent("mobile/user/getUserInfo").contains("userId=7 isSelf=1 token=tok7"));
	}

	@Test
	public void loginChecksItsInputAndShowsTheServersRefusal() {
		Activity login = open(LoginFragment.class);
		type(login, R.id.et_username, "13800000000");
		click(login, R.id.to_login);
		assertEquals("请输入密码", toast());
		type(login, R.id.et_username, "1380000");
		type(login, R.id.et_password, "secret1");
		click(login, R.id.to_login);
		assertEquals("请输入正确的手机号", toast());
		// Both refusals stay local: no login request reached the server.
		assertTrue(since("mobile/default/login").isEmpty());

		// respCode "0" is a refusal; its respMsg becomes the toast and the user stays logged out.
		Backend.reply("mobile/default/login", "{\"respCode\":\"0\",\"respMsg\":\"密码错误\"}");
		type(login, R.id.et_username, "13800000000");
		click(login, R.id.to_login);
		Backend.waitFor(() -> "密码错误".equals(toast()));
		assertFalse(app.isLogin() || login.isFinishing());
	}

	@Test
	public void loadingScreenAutoLoginOpensTheMainScreen() {
		Backend.ok("mobile/default/login", USER);
		// isFirstIn false skips the guide; the PassWord entries with autoLogin "true" make the
		// loading screen log in without any input.
		prefs("guide").edit().putBoolean("isFirstIn", false).commit();
		prefs("PassWord").edit().putString("autoLogin", "true").putString("username", "13800000000").putString("password", "secret1").commit();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		String sent = sent("mobile/default/login");
		// Auto-login also sends terminal=1 after the hashed password.
		assertTrue(sent, sent.contains("loginKey=13800000000 password=" + Md5.toMd5("secret1") + " terminal=1"));
		assertEquals(MainActivity.class.getName(), Backend.nextStarted(loading).getComponent().getClassName());
		assertTrue(app.isLogin());
		// the screen's 5 s fallback then finds the user logged in, and neither toasts nor opens a second main screen
		Backend.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(LoadingFragment.class.getName())));
		// Read only after any thread named after LoadingFragment has ended, so a toast or start
		// from its fallback would already show.
		assertEquals("登录成功！", toast());
		assertNull(shadowOf(loading).getNextStartedActivity());
	}

	@Test
	public void firstRunShowsTheGuideWhichOpensTheMainScreen() {
		// With empty preferences the loading screen treats this as a first run and starts the
		// guide.
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent guideIntent = Backend.nextStarted(loading);
		assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
		// The pager is reached by position, as the first child of the content frame.
		ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		// Idling runs the pending page change before the button is looked up by its text.
		shadowOf(Looper.getMainLooper()).idle();
		withText(pager, "立即体验").performClick();
		Intent mainIntent = Backend.nextStarted(guide);
		assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
		Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
		// Once the main screen is up, isFirstIn is false, so a later start skips the guide.
		assertFalse(prefs("guide").getBoolean("isFirstIn", true));
	}

	@Test
	public void registerNeedsTheRulesThenLogsTheNewUserIn() {
		Backend.ok("mobile/default/getRegVerifyCode", "{}");
		Backend.ok("mobile/default/reg", "{}");
		Backend.ok("mobile/default/login", USER);
		Activity login = open(LoginFragment.class);
		click(login, R.id.to_register);
		// Register is started for a result, which later lets login take the new account back.
		IntentForResult toRegister = forResult(login);
		Activity register = open(toRegister.intent);
		type(register, R.id.et_phone, "13900000000");
		click(register, R.id.get_note_code);
		// codeType 0 is the registration code; the find-password and phone-change tests expect 2
		// and 4.
		assertTrue(sent("mobile/default/getRegVerifyCode").contains("phone=13900000000 codeType=0"));
		Backend.waitFor(() -> "验证码已经发送，请您查收".equals(toast()));
		type(register, R.id.et_note_code, "1234");
		type(register, R.id.et_password, "secret1");
		click(register, R.id.to_register);
		// Without the rules checkbox ticked, the form is refused before any request.
		assertEquals("您必须同意我们的用后协议才能注册", toast());

		click(register, R.id.to_mimi_rule);
		IntentForResult toRule = forResult(register);
		Activity rule = open(toRule.intent);
		withText(rule.getWindow().getDecorView(), "同意").performClick();
		// The rules screen's result is what ticks the box on the register screen.
		result(register, toRule, rule);
		assertTrue(((CheckBox) register.findViewById(R.id.agree_mimi_rul)).isChecked());
		click(register, R.id.to_register);
		assertTrue(sent("mobile/default/reg").contains("regKey=13900000000 password=" + Md5.toMd5("secret1") + " code=1234"));
		Backend.waitFor(register::isFinishing);
		// Handing register's result to login makes login sign in with the new number and hashed
		// password.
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
		// A six-digit number is refused locally.
		assertEquals("手机号码格式不对，请重新输入！", toast());
		type(find, R.id.et_phone, "13900000000");
		click(find, R.id.get_note_code);
		assertTrue(sent("mobile/default/getVerifyCode").contains("phone=13900000000 codeType=2"));
		type(find, R.id.et_note_code, "1234");
		type(find, R.id.et_password, "12345");
		click(find, R.id.to_submit);
		assertEquals("密码输入有误，请重新输入", toast());
		type(find, R.id.et_password, "secret2");
		click(find, R.id.to_submit);
		String md5 = Md5.toMd5("secret2");
		// The new password goes out twice, as password and confirm, both hashed.
		assertTrue(sent("mobile/default/forgetPassword").contains("phone=13900000000 code=1234 password=" + md5 + " confirm=" + md5));
		Backend.waitFor(find::isFinishing);
		assertEquals("密码修改成功，请重新登陆", toast());
		result(login, toFind, find);
		// The finished screen's result carries the phone, which login puts in its username field.
		assertEquals("13900000000", text(login, R.id.et_username));
	}

	@Test
	public void myTabRowsOpenTheirScreens() {
		loggedIn();
		Activity my = myTab();
		assertEquals("Mimi", text(my, R.id.my_info_head_name));
		assertEquals(View.GONE, my.findViewById(R.id.rl_my_packet).getVisibility());
		// Pairs of view id and expected screen: a name starting with "ui." is an activity class,
		// any other a fragment shown inside FragmentContainerActivity.
		Object[] rows = { R.id.my_info_head_wallpager, "ChangeWallpagerFragment", R.id.rl_my_info, "MyInfoFragment",
				R.id.rl_my_friend, "MyFriendsFragment", R.id.rl_my_photoalbum, "MyAlbum", R.id.rl_my_trend, "MyTrendsFragment",
				R.id.rl_my_coupon, "MyCouponBagFragment", R.id.to_order_need_consume, "MyOrderNeedConsumeListFragment",
				R.id.to_order_done, "MyOrderDoneListFragment", R.id.to_order_refund, "MyOrderRefundListFragment",
				R.id.rl_my_shopping_cart, "MyShoppingCartFragment", R.id.rl_my_packet, "MyRedPacketFragment",
				R.id.rl_my_salesman, "ToBeSalemanFragment", R.id.rl_my_wine, "MyWineListFragment",
				R.id.rl_my_activity, "ui.MyActActivityNew", R.id.rl_my_circle, "ui.MyCircleActivity",
				R.id.rl_my_collection, "ui.MyCollectionActivity", R.id.rl_info_setting, "SettingFragment" };
		for (int i = 0; i < rows.length; i += 2) {
			// performClick ignores visibility, so the hidden red packet row is still checked.
			click(my, (Integer) rows[i]);
			Intent intent = Backend.nextStarted(my);
			String screen = intent.getComponent().getClassName();
			// Fragment screens all run in FragmentContainerActivity and name their fragment in the
			// FRAGMENT_CLASS_NAME extra, so that name is compared instead.
			if (screen.equals(FragmentContainerActivity.class.getName())) {
				screen = intent.getStringExtra("FRAGMENT_CLASS_NAME");
			}
			// For example, "MyAlbum" must be com.brabevia.mimi.fragment.MyAlbum and
			// "ui.MyCircleActivity" must be com.brabevia.mimi.ui.MyCircleActivity.
			assertEquals("com.brabevia.mimi." + (rows[i + 1].toString().startsWith("ui.") ? "" : "fragment.") + rows[i + 1], screen);
			// Each started screen is also built and set up, so a crash on opening fails the test.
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
		// The cell view comes straight from the adapter and is clicked directly; position 3 must
		// lead to wallpaper_title_new_3.
		grid.getAdapter().getView(3, null, grid).performClick();
		result(my, toWall, wall);
		// Robolectric records the resource a drawable was created from, which identifies the
		// chosen wallpaper.
		assertEquals(R.drawable.wallpaper_title_new_3, shadowOf(my.findViewById(R.id.my_info_head_wallpager).getBackground()).getCreatedFromResId());
	}

	@Test
	public void myInfoShowsTheProfileAndSavesEdits() {
		Backend.ok("mobile/user/saveUserInfo", USER.replace("\"Mimi\"", "\"Momo\""));
		Activity info = myInfo();
		assertEquals("男", text(info, R.id.tv_sex));
		// The profile opens read-only: the first to_page click enables editing, the second sends
		// the save.
		assertFalse(info.findViewById(R.id.et_nickname).isEnabled());
		click(info, R.id.to_page);
		type(info, R.id.et_nickname, "Momo");
		click(info, R.id.to_page);
		String sent = sent("mobile/user/saveUserInfo");
		// The save sends the whole profile, including the fields left unchanged.
		assertTrue(sent, sent.contains("nickname=Momo userName=mimi7 sex=1") && sent.contains("signature=hi"));
		Backend.waitFor(info::isFinishing);
		// my and toInfo were set by myInfo; handing the result back updates the my tab's nickname.
		result(my, toInfo, info);
		assertEquals("Momo", text(my, R.id.my_info_head_name));
	}

	@Test
	public void aNewHeadPictureIsUploadedAndKept() throws Exception {
		Backend.ok("mobile/upload/ImgBase64", "{\"imgKey\":\"k1\"}");
		// The upload answers with an imgKey, which the headShot request must then carry.
		Backend.ok("mobile/user/headShot", "{\"headShot\":\"http://img.example/h.png\"}");
		Activity info = myInfo();
		click(info, R.id.to_page);
		click(info, R.id.about_avatar_layout);
		// Item 1 of the avatar menu picks from the gallery, as the ACTION_PICK check shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pick = forResult(info);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picked = new File(app.getCacheDir(), "picked.png");
		// A decodable 40x40 PNG is written to the cache dir and returned as the picked picture.
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(info).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		IntentForResult crop = forResult(info);
		// The crop request must receive the picked Uri.
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		// the cropper writes its picture where it was asked to
		Files.copy(picked.toPath(), new File(GetUserHeadUtils.TEMP_PHOTO_PATH).toPath());
		// The crop result carries no data, so the screen has to read the file at TEMP_PHOTO_PATH.
		shadowOf(info).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, null);
		// Advances the main looper 1.5 s, so work posted with a delay up to that runs before the
		// upload is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// Only the presence of the image parameter is checked, not its content.
		assertTrue(sent("mobile/upload/ImgBase64").contains(" image="));
		assertTrue(sent("mobile/user/headShot").contains("imgKey=k1 token=tok7"));
		Backend.waitFor(() -> "头像修改成功!".equals(toast()));
		// The returned URL ends up in the application's user.
		assertEquals("http://img.example/h.png", app.getUser_2().getHeadShot());
	}

	@Test
	public void changeTelNeedsNumberAndCodeAndShowsTheNewNumber() {
		Backend.ok("mobile/default/getVerifyCode", "{}");
		Activity info = myInfo();
		click(info, R.id.to_page);
		click(info, R.id.tv_phone);
		IntentForResult toTel = forResult(info);
		Activity tel = open(toTel.intent);
		click(tel, R.id.btn_get_verify_code);
		// An empty number is refused before any request.
		assertEquals("请输入正确的手机号", toast());
		type(tel, R.id.et_new_num, "13700000000");
		click(tel, R.id.btn_get_verify_code);
		// Here codeType comes before phone, unlike registration, and its value is 4.
		assertTrue(sent("mobile/default/getVerifyCode").contains("codeType=4 phone=13700000000"));
		click(tel, R.id.btn_change_commit);
		assertEquals("请输入您收到的验证码", toast());
		type(tel, R.id.et_verification_code, "4321");
		// respCode "0" shows its message and keeps the screen open; the retry below gets respCode
		// "1", a success.
		Backend.reply("mobile/user/saveUserPhone", "{\"respCode\":\"0\",\"respMsg\":\"验证码错误\"}");
		click(tel, R.id.btn_change_commit);
		Backend.waitFor(() -> "验证码错误".equals(toast()));
		Backend.reply("mobile/user/saveUserPhone", "{\"respCode\":\"1\",\"respMsg\":\"修改成功\"}");
		click(tel, R.id.btn_change_commit);
		assertTrue(sent("mobile/user/saveUserPhone").contains("phone=13700000000 verifyCode=4321"));
		Backend.waitFor(tel::isFinishing);
		assertEquals("修改成功", toast());
		result(info, toTel, tel);
		assertEquals("13700000000", text(info, R.id.tv_phone));
	}

	@Test
	public void settingsOpenTheirScreensAndLogoutEndsTheSession() {
		loggedIn();
		// LOGIN holds saved credentials; logout must drop the password but keep the name.
		prefs("LOGIN").edit().putString("LOGIN_NAME", "13800000000").putString("LOGIN_PASSWORD", "secret1").commit();
		Backend.ok("mobile/default/logout", "{}");
		Activity my = myTab();
		click(my, R.id.rl_info_setting);
		Activity settings = next(my);
		View root = settings.getWindow().getDecorView();
		// Pairs of row text and fragment name; every row starts FragmentContainerActivity.
		String[] rows = { "修改密码", "FindPasswordFragment", "更换背景", "ChangeWallpagerFragment", "关于咪咪", "SettingAboutMizuFragment",
				"关于我们", "SettingAboutUsFragment" };
		for (int i = 0; i < rows.length; i += 2) {
			withText(root, rows[i]).performClick();
			Intent intent = Backend.nextStarted(settings);
			assertEquals("com.brabevia.mimi.fragment." + rows[i + 1], intent.getStringExtra("FRAGMENT_CLASS_NAME"));
			// Each screen is opened too, so a failure to start it fails the test.
			open(intent);
		}
		withText(root, "退出登录").performClick();
		assertTrue(sent("mobile/default/logout").contains("token=tok7"));
		Backend.waitFor(settings::isFinishing);
		assertEquals("已退出登录", toast());
		assertFalse(app.isLogin());
		// the next start neither logs in again nor forgets who to offer the login to
		assertNull(prefs("LOGIN").getString("LOGIN_PASSWORD", null));
		// A fresh login screen shows the remembered name.
		assertEquals("13800000000", text(open(LoginFragment.class), R.id.et_username));
	}

	@Test
	public void anExpiredTokenOpensTheLoginScreenOnce() {
		loggedIn();
		// respCode "-1" marks an expired login on this screen.
		Backend.reply("mobile/default/getVerifyCode", "{\"respCode\":\"-1\",\"respMsg\":\"登录已失效\"}");
		Activity tel = open(com.brabevia.mimi.fragment.ChangeTelFragment.class);
		type(tel, R.id.et_new_num, "13700000000");
		click(tel, R.id.btn_get_verify_code);
		Intent login = Backend.nextStarted(tel);
		assertEquals(LoginFragment.class.getName(), login.getStringExtra("FRAGMENT_CLASS_NAME"));
		assertEquals("登录已失效", toast());
		// Counts earlier requests; the next click must send one more but start no second login
		// screen. The wait also needs the latest dialog closed, so the reply has been handled
		// before the check.
		int sent = since("getVerifyCode").size();
		click(tel, R.id.btn_get_verify_code);
		Backend.waitFor(() -> since("getVerifyCode").size() > sent && !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(tel).getNextStartedActivity());
		// once the login screen has closed, the next expiry opens it again: from a list screen ...
		Robolectric.buildActivity(FragmentContainerActivity.class, login).setup().destroy();
		// On the store list the expiry is respCode "2", and its empty respMsg gives way to the
		// app's own timeout text.
		Backend.reply("mobile/default/selectStore", "{\"respCode\":\"2\",\"respMsg\":\"\"}");
		Activity stores = open(com.brabevia.mimi.fragment.ToBeSalemanSelectStoreFragment.class);
		login = Backend.nextStarted(stores);
		assertEquals(LoginFragment.class.getName(), login.getStringExtra("FRAGMENT_CLASS_NAME"));
		assertEquals("您的登陆超时，请重新登陆", toast());
		// ... and from an activity screen
		Robolectric.buildActivity(FragmentContainerActivity.class, login).setup().destroy();
		// The activity-creation screen expires with respCode "-1" and its own message.
		Backend.reply("mobile/act/createPersonalAct", "{\"respCode\":\"-1\",\"respMsg\":\"请重新登录\"}");
		Activity create = Robolectric.buildActivity(ActCreateActivity.class).setup().get();
		((TextView) withText(create.getWindow().getDecorView(), "活动名称")).setText("K歌");
		withText(create.getWindow().getDecorView(), "选择活动店铺").performClick();
		// A store is handed back as the selection screen's result extra, so the form can be sent
		// without opening the store list.
		StoreModel store = new StoreModel();
		store.setId("s1");
		shadowOf(create).callOnActivityResult(forResult(create).requestCode, Activity.RESULT_OK,
				new Intent().putExtra(ToBeSalemanSelectStoreFragment.TAG_RESULT_SELECTED_STORE, store));
		withText(create.getWindow().getDecorView(), "发布").performClick();
		assertEquals(LoginFragment.class.getName(), Backend.nextStarted(create).getStringExtra("FRAGMENT_CLASS_NAME"));
		assertEquals("请重新登录", toast());
	}

	@Test
	public void becomingASalemanSendsTheFormAndSwapsTheMyTabRow() {
		loggedIn();
		// The marketer reply prefills the form: userName shows in et_name, and qq is sent back
		// without being typed.
		Backend.ok("mobile/default/marketer", "{\"userName\":\"Mimi Lee\",\"qq\":\"12345\"}");
		Backend.ok("mobile/default/selectStore", "{\"currentPage\":1,\"nextPage\":0,\"storeType\":[{\"id\":\"t1\",\"typeName\":\"KTV\"}],"
				+ "\"storeList\":[{\"id\":\"s1\",\"storeName\":\"KTV One\",\"address\":\"Road 1\"}]}");
		Backend.ok("mobile/default/applyMarketer", "{}");
		Activity my = myTab();
		click(my, R.id.rl_my_salesman);
		IntentForResult toSaleman = forResult(my);
		Activity saleman = open(toSaleman.intent);
		Backend.waitFor(() -> "Mimi Lee".equals(text(saleman, R.id.et_name)));
		click(saleman, R.id.cb_agree_protocol);
		click(saleman, R.id.btn_submit);
		// With the protocol agreed but no store chosen, the form is refused.
		assertEquals("请选择店铺", toast());
		click(saleman, R.id.et_select);
		IntentForResult toStore = forResult(saleman);
		Activity store = open(toStore.intent);
		ListView list = store.findViewById(android.R.id.list);
		// The type filter's text shows the store list reply has been handled.
		Backend.waitFor(() -> "KTV".equals(text(store, R.id.tx_select)));
		list.performItemClick(null, 1, 0);
		click(store, R.id.to_page);
		result(saleman, toStore, store);
		assertEquals("KTV One", text(saleman, R.id.et_select));
		type(saleman, R.id.et_email, "mimi@mail.example");
		type(saleman, R.id.et_alipay, "ali7");
		type(saleman, R.id.et_pwd, "654321");
		type(saleman, R.id.et_pwd_confirm, "654320");
		click(saleman, R.id.btn_submit);
		// Mismatched pay passwords are refused locally.
		assertEquals("两次密码输入不一致，请检查后再输入", toast());
		type(saleman, R.id.et_pwd_confirm, "654321");
		click(saleman, R.id.btn_submit);
		String md5 = Md5.toMd5("654321");
		String sent = sent("mobile/default/applyMarketer");
		// Both pay passwords go out hashed, after the store id picked from the list.
		assertTrue(sent, sent.contains("userName=Mimi Lee storeId=s1 qq=12345 email=mimi@mail.example alipay=ali7 setPay=" + md5 + " reSetPay=" + md5));
		Backend.waitFor(saleman::isFinishing);
		result(my, toSaleman, saleman);
		// Once a marketer, the red packet row shows and the saleman row hides.
		assertEquals(View.VISIBLE, my.findViewById(R.id.rl_my_packet).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.rl_my_salesman).getVisibility());
	}

	// ---- helpers

	private SharedPreferences prefs(String name) {
		// Mode 0 is Context.MODE_PRIVATE.
		return app.getSharedPreferences(name, 0);
	}

	/**
	 * Set by myInfo so that a test can hand the profile screen's result back to the my tab.
	 */
	private Activity my;
	private IntentForResult toInfo;

	/** Logged in, the my tab's profile screen once it has loaded the profile. */
	private Activity myInfo() {
		loggedIn();
		Backend.ok("mobile/user/getUserInfo", USER);
		my = myTab();
		click(my, R.id.rl_my_info);
		toInfo = forResult(my);
		Activity info = open(toInfo.intent);
		assertTrue(sent("mobile/user/getUserInfo").contains("userId=7 isSelf=1"));
		Backend.waitFor(() -> "Mimi".equals(text(info, R.id.et_nickname)));
		return info;
	}

	/**
	 * Logs in without the server: the parsed USER and its token go straight into the application,
	 * with respCode "1", the success code.
	 */
	private void loggedIn() {
		UserModel user = JSON.parseObject(USER, UserModel.class);
		app.setUser(user);
		app.setToken(user.getToken());
		app.setRespCode("1");
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(String name) {
		try {
			// Loads the started screen's class by name so it can be built; a missing class fails
			// the test.
			return (Class<? extends Activity>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static Activity myTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Index 3 is the my tab, whose activity is hosted by the main screen's
		// LocalActivityManager.
		main.setSelectionByIndex(3);
		return main.getLocalActivityManager().getCurrentActivity();
	}

	private static Activity open(Class<?> fragment) {
		// Starts the fragment inside FragmentContainerActivity, with the intent that the
		// container's own helper builds.
		return open(FragmentContainerActivity.getFragmentContainerActivityIntent(MiMiApplication.getInstance(), fragment));
	}

	/** The screen that from has just started for a result, with the request code. */
	private static IntentForResult forResult(Activity from) {
		// Backend.nextStarted takes the start first; the request code then comes from
		// Robolectric's record of starts for a result.
		Backend.nextStarted(from);
		return shadowOf(from).getNextStartedActivityForResult();
	}

	/** Hands the result that the finished screen set to the screen that asked for it. */
	private static void result(Activity to, IntentForResult request, Activity finished) {
		// Delivers the code and intent that the finished screen set, for example RESULT_OK with
		// the chosen store.
		shadowOf(to).callOnActivityResult(request.requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Opens the fragment screen that the given activity started last. */
	private static Activity next(Activity from) {
		return open(Backend.nextStarted(from));
	}

	private static String toast() {
		// Only the latest toast is kept, so a wait can poll it until the expected text appears.
		return ShadowToast.getTextOfLatestToast();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The view under root that shows the text, or the hint. */
	private static View withText(View root, String text) {
		// The hint counts too, so empty fields are found by their placeholder, for example 活动名称.
		if (root instanceof TextView && (text.equals(((TextView) root).getText().toString())
				|| text.equals(String.valueOf(((TextView) root).getHint())))) {
			return root;
		}
		if (root instanceof ViewGroup) {
			// Searched depth-first in child order; the first match wins.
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
		// The newest request is taken, so after a retry the last attempt is the one checked.
		return lines.get(lines.size() - 1);
	}

	private List<String> since(String path) {
		// Every request to path sent during this test, as text.
		return Backend.requests(path);
	}
}
