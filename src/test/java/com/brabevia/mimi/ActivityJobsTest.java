/*
 * Robolectric tests that drive the app's activity screens: city and nearby lists, search, deep
 * link, detail, sign-up, creator management, messages, filters, "my activities" and the create
 * form. Each test sets canned server answers through the Backend base class before the click that
 * sends the request. It then checks the logged request lines and the resulting views, toasts,
 * dialogs and started intents. The helpers below build paged JSON, wait on request-log lines or
 * view text, and search view trees by text, hint or predicate.
 */
package com.brabevia.mimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brabevia.mimi.fragment.ActDetailFragmentNew;
import com.brabevia.mimi.fragment.ActLeaveMsgFragment;
import com.brabevia.mimi.fragment.ActListFragmentNew;
import com.brabevia.mimi.fragment.ActMemberFragment;
import com.brabevia.mimi.fragment.ActMoreInfoFragment;
import com.brabevia.mimi.fragment.FindActListFragmentNew;
import com.brabevia.mimi.fragment.LoginFragment;
import com.brabevia.mimi.fragment.PayProductFragement;
import com.brabevia.mimi.fragment.ToBeSalemanSelectStoreFragment;
import com.brabevia.mimi.model.StoreModel;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.ui.ActCreateActivity;
import com.brabevia.mimi.ui.FindActivity;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.ui.IndexActivity;
import com.brabevia.mimi.ui.MainActivity;
import com.brabevia.mimi.ui.MyActActivityNew;
import com.brabevia.mimi.util.GetUserHeadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest extends Backend {

	/**
	 * Template for one list row: the two %s are the activity id and its name, so
	 * String.format(ACT, "a11", "Jazz Night") gives one JSON object.
	 */
	private static final String ACT = "{\"actId\":\"%s\",\"actName\":\"%s\",\"storeName\":\"Blue Bar\",\"startTime\":\"2030-05-01 20:00\",\"regNumber\":\"3\"}";

	/**
	 * Wraps rows in a paged answer whose "list" is a JSON string rather than an array. For example
	 * page("X", 2) gives {"currentPage":1,"nextPage":2,"list":"[X]"}, with X escaped by quote; a
	 * next of 0 marks the last page in these tests.
	 */
	private static String page(String list, int next) {
		return "{\"currentPage\":1,\"nextPage\":" + next + ",\"list\":" + quote("[" + list + "]") + "}";
	}

	/**
	 * Escapes backslashes before quotes, so the quotes' own added backslashes are not doubled
	 * again. A value holding {"id":"1"} comes out as "{\"id\":\"1\"}" including the outer quotes.
	 */
	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** Waits for the request to path whose log line holds part, and returns that line. */
	private static String waitRequest(String path, String part) {
		// A one-slot array lets the lambda store the match, since captured locals must be
		// effectively final.
		String[] line = new String[1];
		Backend.waitFor(() -> {
			for (String l : Backend.requests(path)) {
				// Every matching line overwrites the slot, so the latest match in the log wins. A
				// found line stays in the slot across later polls.
				line[0] = l.contains(part) ? l : line[0];
			}
			return line[0] != null;
		});
		return line[0];
	}

	private static void waitText(Activity activity, int id, String expected) {
		Backend.waitFor(() -> text(activity, id).contains(expected));
	}

	@Test
	public void homeOpensCityActivityListAndRowOpensDetail() {
		// The list answer is set before the screen opens, because the first page is requested as
		// the fragment starts.
		Backend.ok("mobile/act/actList", page(String.format(ACT, "a11", "Jazz Night"), 2));
		Backend.ok("mobile/act/actPayType", "[]");
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		index.findViewById(R.id.to_activity).performClick();
		Intent listIntent = shadowOf(index).getNextStartedActivity();
		assertEquals(ActListFragmentNew.class.getName(), listIntent.getStringExtra("FRAGMENT_CLASS_NAME"));

		// open and text come from the Backend base class and are used here to start the fragment
		// container from the captured intent and read a view's text.
		FragmentActivity list = open(listIntent);
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		// The adapter counts more than the one activity row, so a single loaded row shows as a
		// count above 2.
		Backend.waitFor(() -> lv.getAdapter().getCount() > 2);
		// The first request carries cityId=157 and page=1. The test does not explain the id; it
		// only asserts that the list sends it.
		assertTrue(waitRequest("mobile/act/actList", "cityId=157").contains("page=1"));
		Backend.ok("mobile/act/actList", page(String.format(ACT, "a12", "Salsa Night"), 0));
		// The second page's answer is set first, then the last adapter view, labelled "查看更多", is
		// clicked to ask for page 2. That answer's next of 0 ends paging.
		find(lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv), "查看更多").performClick();
		Backend.waitFor(() -> lv.getAdapter().getCount() > 3);
		assertTrue(waitRequest("mobile/act/actList", "page=2").contains("cityId=157"));
		// Position 2 holds the row that came from page 2, so the new row is appended after the
		// first page's row.
		View row = lv.getAdapter().getView(2, null, lv);
		assertEquals("Salsa Night", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

		// Clicking the row opens the detail container with that row's actId as the "id" extra.
		lv.performItemClick(row, 2, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(ActDetailFragmentNew.class.getName(), detail.getStringExtra("FRAGMENT_CLASS_NAME"));
		assertEquals("a12", detail.getStringExtra("id"));
	}

	/**
	 * Detail answer template: %s actId, %d showBtn, %s productId. In these tests a showBtn of 0
	 * makes the button toast showBtnText. A productId of "0" lets sign-up enroll directly, while
	 * any other id opens a buy dialog first. userId "u9" is the creator, which is why login("u9",
	 * …) sees the manage label.
	 */
	private static final String INFO = "{\"actId\":\"%s\",\"actName\":\"Wine Party\",\"actDesc\":\"Bring friends\",\"storeName\":\"Blue Bar\",\"startTime\":\"2030-05-01 20:00\",\"regNumber\":\"1\",\"userId\":\"u9\",\"isJoin\":\"0\",\"showBtn\":%d,\"showBtnText\":\"Sign-up closed\",\"productId\":\"%s\",\"productName\":\"Gin\",\"productPrice\":\"88\",\"isPay\":1,\"actType\":\"1\",\"maxRegNumber\":\"10\",\"address\":\"5 Bund Rd\"}";

	/**
	 * Sets up a logged-in user on the application singleton. respCode "1" is what lets sign-up
	 * proceed, while a respCode of "0" sends the click to the login screen, as
	 * signUpNeedsLoginAndAnOpenActivity shows.
	 */
	private static void login(String userId, String isMarketer) {
		UserModel user = new UserModel();
		user.setUserId(userId);
		user.setNickname("Me");
		user.setIsMarketer(isMarketer);
		MiMiApplication app = MiMiApplication.getInstance();
		app.setUser(user);
		app.setToken("tok");
		app.setRespCode("1");
	}

	/** Opens the detail of the given activity as the app's deep link does, with its replies written first. */
	private static FragmentActivity detail(String id, int showBtn, String productId) {
		// All three answers the detail page asks for (info, members, messages) are set before it
		// opens, because it requests them all on start.
		Backend.ok("mobile/act/actInfo", String.format(INFO, id, showBtn, productId));
		Backend.ok("mobile/act/enrollList", "{\"currentPage\":1,\"nextPage\":0,\"user\":{\"nickname\":\"Boss\",\"sex\":\"1\"},\"list\":"
				+ quote("[{\"userId\":\"m1\",\"nickname\":\"Lily\",\"enrollStatus\":\"0\"}]") + "}");
		Backend.ok("mobile/act/MsgList", page("{\"nickName\":\"Tom\",\"content\":\"See you there\",\"addTime\":\"10:00\"}", 0));
		Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(RuntimeEnvironment.getApplication(), ActDetailFragmentNew.class);
		intent.putExtra("id", id);
		FragmentActivity activity = open(intent);
		ListView msgs = (ListView) activity.findViewById(android.R.id.list);
		// Waits until the name is filled, the message list has an adapter and the no-people image
		// is hidden. The last condition is how the member answer is seen to have arrived.
		Backend.waitFor(() -> text(activity, R.id.tv_act_name).length() > 0 && msgs.getAdapter() != null
				&& activity.findViewById(R.id.iv_no_people).getVisibility() == View.GONE);
		return activity;
	}

	@Test
	public void searchFindsAnActivityAndOpensItsDetail() {
		// A fresh home screen is built without any canned list answer, because only the search
		// flow is exercised.
		Activity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		home.findViewById(R.id.popup_btn1).performClick();
		FragmentActivity search = open(Backend.nextStarted(home));
		// The type popup's list item 2 sets the search type; the next assertion checks its label,
		// and the request later carries searchBoxType=3.
		search.findViewById(R.id.popup_search_type).performClick();
		((ListView) find(popup().getContentView(), v -> v instanceof ListView)).performItemClick(null, 2, 0);
		assertEquals("活动", text(search, R.id.popup_search_type));
		Backend.ok("mobile/search/index", "[{\"searchBoxId\":\"61\",\"searchBoxName\":\"Wine Party\",\"storeName\":\"Blue Bar\"}]");
		((TextView) search.findViewById(R.id.et_kw)).setText("wine");
		search.findViewById(R.id.to_search).performClick();
		// The keyword and the chosen type travel together in one search request.
		assertTrue(waitRequest("mobile/search/index", "kw=wine").contains("searchBoxType=3"));
		ListView rows = (ListView) search.findViewById(android.R.id.list);
		// One result yields an adapter count of 3, so the adapter holds two views beyond the
		// result row, and row 1 is the result itself.
		Backend.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);

		rows.performItemClick(null, 1, 0);
		// The detail answer is set after the click but before the detail screen is opened, which
		// is when it makes its request.
		Backend.ok("mobile/act/actInfo", String.format(INFO, "61", 1, "0"));
		FragmentActivity detail = open(Backend.nextStarted(search));
		waitText(detail, R.id.tv_act_name, "Wine Party");
		waitRequest("mobile/act/actInfo", "actId=61");
	}

	@Test
	public void deepLinkOpensDetailWithActivityMembersAndMessages() {
		// The link is resolved through the package manager exactly as the system would, so the
		// assertion below checks the manifest's intent filter.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mimi://brabevia/open?type=activity&id=d1"));
		link.setComponent(link.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
		assertEquals(MainActivity.class.getName(), link.getComponent().getClassName());
		// MainActivity forwards the link straight into the detail container, passing the link's id
		// as the "id" extra.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
		Intent started = Backend.nextStarted(main);
		assertEquals(ActDetailFragmentNew.class.getName(), started.getStringExtra("FRAGMENT_CLASS_NAME"));
		assertEquals("d1", started.getStringExtra("id"));

		// The forwarded intent is only inspected; the detail is opened anew through detail(),
		// which sets the answers first.
		FragmentActivity activity = detail("d1", 1, "0");
		assertTrue(waitRequest("mobile/act/actInfo", "actId=d1").contains("token="));
		waitRequest("mobile/act/enrollList", "id=d1");
		assertTrue(waitRequest("mobile/act/MsgList", "actId=d1").contains("page=1"));
		assertEquals("Wine Party", text(activity, R.id.tv_act_name));
		assertEquals("Blue Bar", text(activity, R.id.tv_storename));
		ListView msgs = (ListView) activity.findViewById(android.R.id.list);
		View row = msgs.getAdapter().getView(msgs.getHeaderViewsCount(), null, msgs);
		assertEquals("See you there", ((TextView) row.findViewById(R.id.tv_circle_msg_content)).getText().toString());
	}

	@Test
	public void freeSignUpEnrollsAndShowsTheAnswer() {
		// A non-marketer who is not the creator u9 sees the sign-up label on to_page.
		login("u1", "0");
		FragmentActivity activity = detail("d2", 1, "0");
		assertEquals("报名", text(activity, R.id.to_page));
		// reply gives the whole respCode/respMsg envelope, so the dialog can be checked for
		// respMsg after the enroll succeeds.
		Backend.reply("mobile/act/enroll", "{\"respCode\":\"1\",\"respMsg\":\"Signed up\"}");
		activity.findViewById(R.id.to_page).performClick();
		waitRequest("mobile/act/enroll", "id=d2");
		// After a successful enroll the same button turns into the leave label.
		waitText(activity, R.id.to_page, "退出");
		assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("Signed up"));
	}

	@Test
	public void paidSignUpBuysTheProductThenEnrolls() {
		login("u1", "0");
		// Product id "p5" is not "0", so the click opens the buy dialog instead of enrolling.
		FragmentActivity activity = detail("d3", 1, "p5");
		activity.findViewById(R.id.to_page).performClick();
		Dialog buy = ShadowDialog.getLatestDialog();
		assertTrue(dialogText(buy).contains("Gin"));
		// One "+" raises the count from its start of 1 to 2, which the pay arguments then carry as
		// count.
		click(buy, "+");
		click(buy, "确定");
		Intent pay = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(PayProductFragement.class.getName(), pay.getStringExtra("FRAGMENT_CLASS_NAME"));
		assertEquals("p5", pay.getStringExtra("productId"));
		Bundle args = pay.getBundleExtra("FRAGMENT_ARGUMENTS");
		assertEquals(2, args.getInt("count"));
		// sellerNo comes from the activity's userId "u9" in INFO, not from the logged-in user.
		assertEquals("u9", args.getString("sellerNo"));

		Backend.reply("mobile/act/enroll", "{\"respCode\":\"1\",\"respMsg\":\"Paid and signed up\"}");
		// Enroll is only sent after the pay screen returns RESULT_OK, so its reply must be set
		// before this result is delivered.
		shadowOf(activity).receiveResult(pay, Activity.RESULT_OK, null);
		waitRequest("mobile/act/enroll", "id=d3");
		waitText(activity, R.id.to_page, "退出");
	}

	@Test
	public void signUpNeedsLoginAndAnOpenActivity() {
		// A respCode of "0" marks the user as logged out, so the click opens the login fragment
		// and does not enroll.
		MiMiApplication.getInstance().setRespCode("0");
		FragmentActivity activity = detail("d4", 1, "0");
		activity.findViewById(R.id.to_page).performClick();
		assertEquals(LoginFragment.class.getName(), shadowOf(activity).getNextStartedActivity().getStringExtra("FRAGMENT_CLASS_NAME"));

		// showBtn 0 shows the toast with showBtnText even while still logged out, because the
		// check that sign-up is closed comes before the login check.
		activity = detail("d5", 0, "0");
		activity.findViewById(R.id.to_page).performClick();
		assertEquals("Sign-up closed", ShadowToast.getTextOfLatestToast());
		// An empty result for the enroll line with id=d5 proves no enroll request was made.
		assertTrue(Backend.requests("act/enroll id=d5").isEmpty());
	}

	@Test
	public void creatorPassesAMemberFromManage() {
		// The user id matches INFO's userId, so this user is the creator and the button shows the
		// manage label.
		login("u9", "1");
		FragmentActivity activity = detail("d6", 1, "0");
		assertEquals("管理", text(activity, R.id.to_page));
		activity.findViewById(R.id.to_page).performClick();
		// The member answer is replaced before the manage choice, so the members page gets
		// nextPage 2 and later asks for page 2.
		Backend.ok("mobile/act/enrollList", "{\"currentPage\":1,\"nextPage\":2,\"user\":{\"nickname\":\"Boss\"},\"list\":"
				+ quote("[{\"userId\":\"m1\",\"nickname\":\"Lily\",\"enrollStatus\":\"0\"}]") + "}");
		// Item 0 of the manage dialog opens the member list; item 1, used in
		// creatorCancelsTheActivity, cancels the activity.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		FragmentActivity members = open(shadowOf(activity).getNextStartedActivity());
		waitText(members, R.id.act_member_creatname, "Boss");
		ListView lv = (ListView) members.findViewById(android.R.id.list);
		Backend.ok("mobile/act/enrollList", "{\"currentPage\":2,\"nextPage\":0,\"list\":" + quote("[{\"userId\":\"m2\",\"nickname\":\"Mia\"}]") + "}");
		find(lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv), "查看更多").performClick();
		assertTrue(waitRequest("mobile/act/enrollList", "page=2").contains("id=d6"));
		// Header and footer views are subtracted so that only member rows count: Lily from page 1
		// and Mia from page 2 make 2.
		Backend.waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 2);
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		assertEquals("Lily", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		Backend.reply("mobile/act/enrollPass", "{\"respCode\":\"1\",\"respMsg\":\"Passed\"}");
		row.findViewById(R.id.btn_pass).performClick();
		assertTrue(waitRequest("mobile/act/enrollPass", "id=d6").contains("userId=m1"));
		// A fresh view is built for position 1 on every poll, since the text of the pass button
		// only changes after the adapter refreshes.
		Backend.waitFor(() -> "已通过".equals(((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.btn_pass)).getText().toString()));
	}

	@Test
	public void creatorCancelsTheActivity() {
		login("u9", "1");
		FragmentActivity activity = detail("d7", 1, "0");
		// The cancel reply is set before the click because the dialog item sends the request at
		// once.
		Backend.reply("mobile/act/cancelAct", "{\"respCode\":\"1\",\"respMsg\":\"Cancelled\"}");
		activity.findViewById(R.id.to_page).performClick();
		// A successful cancel shows respMsg as a toast and finishes the detail screen.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		waitRequest("mobile/act/cancelAct", "id=d7");
		Backend.waitFor(() -> activity.isFinishing());
		assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreInfoShowsTheActivityAndSignsUp() {
		login("u1", "0");
		FragmentActivity activity = detail("d8", 1, "0");
		// The "more" row opens a separate info fragment, which requests actInfo again for the same
		// id.
		activity.findViewById(R.id.rl_activity_more).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActMoreInfoFragment.class.getName(), intent.getStringExtra("FRAGMENT_CLASS_NAME"));
		FragmentActivity info = open(intent);
		waitText(info, R.id.act_tv_apply, "报名");
		waitRequest("mobile/act/actInfo", "actId=d8");
		// actType "1" shows as a personal activity, and maxRegNumber "10" leads the join-user
		// text.
		assertEquals("个人活动", text(info, R.id.tv_act_type));
		assertEquals("5 Bund Rd", text(info, R.id.tv_act_area));
		assertTrue(text(info, R.id.tv_act_join_user).startsWith("10人"));
		Backend.reply("mobile/act/enroll", "{\"respCode\":\"1\",\"respMsg\":\"Signed up\"}");
		info.findViewById(R.id.act_tv_apply).performClick();
		waitRequest("mobile/act/enroll", "id=d8");
		waitText(info, R.id.act_tv_apply, "已报名");
	}

	@Test
	public void leavesAMessageWithAPhotoAndTheDetailReloadsMessages() throws Exception {
		login("u1", "0");
		FragmentActivity activity = detail("d9", 1, "0");
		activity.findViewById(R.id.btn_leaveMsg).performClick();
		// The leave-message screen is started for result, so its result later drives the detail's
		// reload.
		ShadowActivity.IntentForResult leave = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ActLeaveMsgFragment.class.getName(), leave.intent.getStringExtra("FRAGMENT_CLASS_NAME"));
		FragmentActivity msg = open(leave.intent);
		assertEquals("活动留言", text(msg, R.id.title));

		msg.findViewById(R.id.btn_add_image).performClick();
		// Item 0 of the image dialog starts the camera intent for result.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(msg).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// No camera runs under Robolectric, so a 40x30 JPEG is written to the path the app reads
		// before the result is delivered.
		FileOutputStream out = new FileOutputStream(GetUserHeadUtils.TEMP_PHOTO_PATH);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(msg).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// After the camera result, the app starts a second intent for result, the crop step, and
		// only that step's result triggers the upload.
		ShadowActivity.IntentForResult crop = shadowOf(msg).getNextStartedActivityForResult();
		Backend.ok("mobile/upload/ImgBase64", "{\"imgKey\":\"k1\"}");
		// The upload answer's imgKey "k1" is what the later message request carries as imgValue.
		shadowOf(msg).receiveResult(crop.intent, Activity.RESULT_OK, null);
		waitRequest("mobile/upload/ImgBase64", "image=");
		View image = msg.findViewById(R.id.iv_image01);
		Backend.waitFor(() -> image.getVisibility() == View.VISIBLE);

		((TextView) msg.findViewById(R.id.et_content)).setText("Count me in");
		Backend.reply("mobile/act/leaveMsg", "{\"respCode\":\"1\",\"respMsg\":\"Sent\"}");
		msg.findViewById(R.id.popup_btn1).performClick();
		String sent = waitRequest("mobile/act/leaveMsg", "id=d9");
		// The message text and the uploaded key go in one request. The key appears as "k1@" after
		// the msg parameter.
		assertTrue(sent.contains("msg=Count me in imgValue=k1@"));
		Backend.waitFor(() -> msg.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(msg).getResultCode());

		// Message-list requests are counted before the result is delivered, so a reload shows as
		// the count going up, whatever came before.
		int before = Backend.requests("MsgList actId=d9").size();
		shadowOf(activity).receiveResult(leave.intent, Activity.RESULT_OK, null);
		Backend.waitFor(() -> Backend.requests("MsgList actId=d9").size() > before);
	}

	@Test
	public void filterAndAreaNarrowTheCityList() {
		// nextPage 0 leaves a single page; only the filter and area requests matter here.
		Backend.ok("mobile/act/actList", page(String.format(ACT, "a21", "Karaoke"), 0));
		Backend.ok("mobile/act/actPayType", "[]");
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		index.findViewById(R.id.to_activity).performClick();
		FragmentActivity list = open(shadowOf(index).getNextStartedActivity());
		waitRequest("mobile/act/actList", "cityId=157");

		list.findViewById(R.id.popup_btn1).performClick();
		View filter = popup().getContentView();
		// Filter choices and their request parameters as asserted: rb_twenty gives peopleNum=20,
		// the weekend start gives startTime=3, rb_aapay gives payType=1 and rb_shop gives
		// actType=0.
		filter.findViewById(R.id.rb_twenty).performClick();
		filter.findViewById(R.id.rb_start_time_weekend).performClick();
		filter.findViewById(R.id.rb_aapay).performClick();
		filter.findViewById(R.id.rb_shop).performClick();
		filter.findViewById(R.id.btn_submit_filter).performClick();
		// Applying the filter restarts paging at page=1.
		String filtered = waitRequest("mobile/act/actList", "peopleNum=20");
		assertTrue(filtered.contains("startTime=3") && filtered.contains("payType=1") && filtered.contains("page=1"));
		assertTrue(filtered.contains("actType=0"));

		list.findViewById(R.id.area).performClick();
		ListView areas = (ListView) find(popup().getContentView(), v -> v instanceof ListView);
		// Area item 2 sends areaId=883 and drops cityId, but keeps the filter already chosen, and
		// its name becomes the area button's label.
		areas.performItemClick(null, 2, 0);
		String byArea = waitRequest("mobile/act/actList", "areaId=883");
		assertTrue(!byArea.contains("cityId=") && byArea.contains("peopleNum=20"));
		assertEquals("崇明县", text(list, R.id.area));
	}

	@Test
	public void findTabListsNearbyActivitiesFilteredByPayType() {
		Backend.ok("mobile/act/actList", page(String.format(ACT, "a31", "Pool Night"), 0));
		Backend.ok("mobile/act/actPayType", "[{\"id\":\"2\",\"typeName\":\"AA\"}]");
		// FindActivity is the find tab; its nearby entry opens the nearby list fragment.
		FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
		find.findViewById(R.id.to_nearby_act).performClick();
		Intent intent = shadowOf(find).getNextStartedActivity();
		assertEquals(FindActListFragmentNew.class.getName(), intent.getStringExtra("FRAGMENT_CLASS_NAME"));
		FragmentActivity list = open(intent);
		// The nearby list's first request is ordered with order=21 and starts at page 1.
		assertTrue(waitRequest("mobile/act/actList", "order=21").contains("page=1"));
		// the pay types come with their own request: the filter button asks again until they are in
		Backend.waitFor(() -> {
			list.findViewById(R.id.popup_btn1).performClick();
			return find(popup().getContentView(), "AA") != null;
		});
		View filter = popup().getContentView();
		// The pay-type option shows typeName "AA" and sends its id, so payType=2; rb_women adds
		// actRequire=2.
		find(filter, "AA").performClick();
		filter.findViewById(R.id.rb_women).performClick();
		filter.findViewById(R.id.btn_submit_filter).performClick();
		assertTrue(waitRequest("mobile/act/actList", "payType=2").contains("actRequire=2"));
	}

	@Test
	public void listErrorAnswerShowsItsMessageAndLoadFailed() {
		// An answer with respCode "0" is an error: its respMsg is toasted and the list shows its
		// load-failed text.
		Backend.reply("mobile/act/actList", "{\"respCode\":\"0\",\"respMsg\":\"Server busy\"}");
		Backend.ok("mobile/act/actPayType", "[]");
		FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
		find.findViewById(R.id.to_nearby_act).performClick();
		FragmentActivity list = open(shadowOf(find).getNextStartedActivity());
		waitText(list, R.id.loadfailed_msg, "加载失败");
		assertEquals("Server busy", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailWithAnEmptyImageListShowsTheActivity() {
		// INFO has only one closing brace, so replace adds an empty actImgKeys array just before
		// the end of the object.
		Backend.ok("mobile/act/actInfo", String.format(INFO, "d10", 1, "0").replace("}", ",\"actImgKeys\":[]}"));
		Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(RuntimeEnvironment.getApplication(), ActDetailFragmentNew.class);
		intent.putExtra("id", "d10");
		FragmentActivity activity = open(intent);
		waitText(activity, R.id.to_page, "报名");
		assertEquals("Wine Party", text(activity, R.id.tv_act_name));
	}

	@Test
	public void detailErrorAnswerClosesTheDetail() {
		// An error answer for the detail toasts respMsg and finishes the screen instead of showing
		// it.
		Backend.reply("mobile/act/actInfo", "{\"respCode\":\"0\",\"respMsg\":\"No such activity\"}");
		Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(RuntimeEnvironment.getApplication(), ActDetailFragmentNew.class);
		intent.putExtra("id", "gone");
		FragmentActivity activity = open(intent);
		Backend.waitFor(() -> activity.isFinishing());
		assertEquals("No such activity", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myActivitiesShowCreatedAndJoinedListsForAMarketer() {
		// A marketer ("1") gets two tabs, created and joined, and a visible create button.
		login("u9", "1");
		Backend.ok("mobile/act/actList", page(String.format(ACT, "a41", "My Party"), 0));
		MyActActivityNew my = Robolectric.buildActivity(MyActActivityNew.class).setup().get();
		ViewPager pager = (ViewPager) my.findViewById(R.id.view_pager);
		// Page 0 is the created tab, whose list request has no inAct parameter.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("我发起的活动", pager.getAdapter().getPageTitle(0));
		// Both tabs load at once, so the created tab's request (no inAct) is looked for among them.
		Backend.waitFor(() -> Backend.requests("mobile/act/actList").stream().anyMatch(l -> l.contains("userId=u9") && !l.contains("inAct")));
		// Selecting the joined tab is followed by a wait for its inAct=1 request.
		pager.setCurrentItem(1);
		Backend.waitFor(() -> !Backend.requests("inAct=1").isEmpty());
		TextView create = (TextView) my.findViewById(R.id.view_title_bar_ref).findViewById(R.id.to_page);
		assertEquals("创建", create.getText().toString());
		create.performClick();
		assertEquals(ActCreateActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());

		// A non-marketer gets a single tab, and the title bar's create button is hidden.
		login("u2", "0");
		my = Robolectric.buildActivity(MyActActivityNew.class).setup().get();
		assertEquals(1, ((ViewPager) my.findViewById(R.id.view_pager)).getAdapter().getCount());
		assertEquals(View.GONE, my.findViewById(R.id.view_title_bar_ref).findViewById(R.id.to_page).getVisibility());
	}

	@Test
	public void createFormPicksStoreAndProductThenPosts() {
		login("u9", "1");
		ActCreateActivity form = Robolectric.buildActivity(ActCreateActivity.class).setup().get();
		// Publishing checks the name first and then the store, one toast each, before any request
		// is sent.
		click(form, "发布");
		assertEquals("请填写活动名称", ShadowToast.getTextOfLatestToast());
		((TextView) find(form.getWindow().getDecorView(), "", "活动名称")).setText("Birthday");
		click(form, "发布");
		assertEquals("请选择活动店铺", ShadowToast.getTextOfLatestToast());

		// Empty inputs are located by their hint, since they have no text to match yet.
		find(form.getWindow().getDecorView(), "", "选择活动店铺").performClick();
		ShadowActivity.IntentForResult pickStore = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(ToBeSalemanSelectStoreFragment.class.getName(), pickStore.intent.getStringExtra("FRAGMENT_CLASS_NAME"));
		StoreModel store = new StoreModel();
		store.setId("s3");
		store.setStoreName("Blue Bar");
		store.setTel("021-1");
		// The store pick is handed back as the Serializable or Parcelable StoreModel under the
		// fragment's result key, as that screen would return it.
		shadowOf(form).receiveResult(pickStore.intent, Activity.RESULT_OK,
				new Intent().putExtra(ToBeSalemanSelectStoreFragment.TAG_RESULT_SELECTED_STORE, store));

		find(form.getWindow().getDecorView(), "", "选择活动商品（可不选）").performClick();
		ShadowActivity.IntentForResult pickProduct = shadowOf(form).getNextStartedActivityForResult();
		// fromTag "actCreate" tells the product list it is picking for the form; it then requests
		// products for the chosen store s3.
		assertEquals("actCreate", pickProduct.intent.getStringExtra("fromTag"));
		Backend.ok("mobile/product/index", page("{\"id\":\"p7\",\"productName\":\"Cake Set\",\"price\":\"99\"}", 0));
		FragmentActivity products = open(pickProduct.intent);
		assertTrue(waitRequest("mobile/product/index", "storeId=s3").contains("page=1"));
		ListView lv = (ListView) products.findViewById(android.R.id.list);
		Backend.waitFor(() -> lv.getAdapter().getCount() > 2);
		// Item 1 is the first product row; to_page then confirms the choice and sets the picker's
		// result.
		lv.performItemClick(null, 1, 0);
		products.findViewById(R.id.to_page).performClick();
		// The picker's own result code and intent are passed back to the form by hand, so the form
		// receives exactly what the picker set.
		shadowOf(form).receiveResult(pickProduct.intent, shadowOf(products).getResultCode(), shadowOf(products).getResultIntent());

		Backend.reply("mobile/act/createPersonalAct", "{\"respCode\":\"1\",\"respMsg\":\"Created\"}");
		// The post carries the name, the store id and the product id gathered above; on success
		// the form toasts respMsg and finishes.
		click(form, "发布");
		String sent = waitRequest("mobile/act/createPersonalAct", "actName=Birthday");
		assertTrue(sent.contains("storeId=s3") && sent.contains("productId=p7"));
		Backend.waitFor(() -> form.isFinishing());
		assertEquals("Created", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Gathers the text of every TextView in the dialog, one per line, for contains checks.
	 */
	private static String dialogText(Dialog dialog) {
		StringBuilder sb = new StringBuilder();
		// The predicate always returns false, so find never stops early and walks the whole tree
		// as a visitor.
		find(dialog.getWindow().getDecorView(), v -> {
			if (v instanceof TextView) {
				sb.append(((TextView) v).getText()).append('\n');
			}
			return false;
		});
		return sb.toString();
	}

	private static void click(Dialog dialog, String label) {
		find(dialog.getWindow().getDecorView(), label).performClick();
	}

	private static void click(Activity activity, String label) {
		find(activity.getWindow().getDecorView(), label).performClick();
	}

	private static View find(View v, String label) {
		return find(v, label, null);
	}

	/** The first TextView with the given text (and hint, when not null). */
	private static View find(View v, String label, String hint) {
		// A null hint skips the hint check; otherwise a view with no hint is compared as the
		// string "null" through String.valueOf.
		return find(v, t -> t instanceof TextView && label.equals(((TextView) t).getText().toString())
				&& (hint == null || hint.equals(String.valueOf(((TextView) t).getHint()))));
	}

	/** The first view of the tree, depth first, that matches. */
	private static View find(View v, Predicate<View> match) {
		// Pre-order: the view is tested before its children, so a matching ViewGroup is returned
		// without its subtree being searched.
		if (match.test(v)) {
			return v;
		}
		// The instanceof test sits in the loop condition, so leaf views end the loop at once and
		// the search returns null when nothing matches.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Returns the popup shown most recently in the application, which the tests read right after
	 * the click that opened it.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
