package com.brabevia.mimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brabevia.mimi.fragment.*;
import com.brabevia.mimi.model.CircleModel;
import com.brabevia.mimi.model.CityModel;
import com.brabevia.mimi.model.StoreModel;
import com.brabevia.mimi.model.StoreTypeModel;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.ui.MainActivity;
import com.brabevia.mimi.ui.MyCircleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Circles and their albums, from the screens that open them. */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest extends Backend {

	/**
	 * Template circle: id 71, not joined (isJoin 0), role "0", verify "1", praiseCount "4".
	 * circle() rewrites these exact substrings, so if a field's formatting changes here, its
	 * replace stops matching and the variants quietly keep the template's value.
	 */
	private static final String CIRCLE = "{\"id\":\"71\",\"groupName\":\"夜猫子\",\"storeId\":\"8\",\"storeName\":\"星光KTV\",\"groupArea\":\"徐汇区\","
			+ "\"groupDesc\":\"周末唱歌\",\"fans\":\"12\",\"verify\":\"1\",\"isJoin\":0,\"groupUserRole\":\"0\",\"groupImg\":[],"
			+ "\"member\":[{\"id\":\"3\",\"imgUrl\":\"\"}],\"user\":{\"id\":\"9\"},\"praiseCount\":\"4\"}";

	/** Number of backend log lines written before this test: the log is kept across runs. */

	@Before
	public void login() {
		// The signed-in user the requests carry. Later checks depend on it: the album list is
		// asked for with uid=5, and the member list's own entry has id "5".
		UserModel user = new UserModel();
		user.setId("5");
		user.setUserId("5");
		user.setIsMarketer("1");
		user.setSex("1");
		MiMiApplication.getInstance().setUser(user);
		MiMiApplication.getInstance().setToken("tok5");
		MiMiApplication.getInstance().setRespCode("1");
	}

	/**
	 * Builds a variant by plain text replacement. For example, circle("75", 0, "0", "2") gives id
	 * 75, isJoin 0, role "0" and verify "2". Only the id is the quoted value "71", so the first
	 * replace touches nothing else.
	 */
	private static String circle(String id, int isJoin, String role, String verify) {
		return CIRCLE.replace("\"71\"", "\"" + id + "\"").replace("\"isJoin\":0", "\"isJoin\":" + isJoin)
				.replace("\"groupUserRole\":\"0\"", "\"groupUserRole\":\"" + role + "\"").replace("\"verify\":\"1\"", "\"verify\":\"" + verify + "\"");
	}

	/**
	 * setup() runs the activity through create, start and resume, so the hosted fragment's first
	 * requests are already under way when this returns.
	 */
	private static Activity start(Intent intent) {
		return Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
	}

	/**
	 * Fails with the expected fragment name before building the screen, so a wrong navigation
	 * shows up as an assertion rather than as a later missing view.
	 */
	private static Activity startNext(Activity from, Class<?> fragment) {
		Intent next = Backend.nextStarted(from);
		assertEquals(fragment.getName(), next.getStringExtra("FRAGMENT_CLASS_NAME"));
		return start(next);
	}

	/** The circle detail as the chat's "圈子详情" button opens it. */
	private static Activity detail(String circleJson) {
		// Opens the detail as the chat does. The circle goes in as a serialized CircleModel, and
		// groupInfo is answered with the same JSON, so the argument and the reply agree. The
		// screen counts as loaded once its groupDesc text shows.
		Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(RuntimeEnvironment.getApplication(), CircleDetailFragmentNew.class);
		Bundle args = new Bundle();
		args.putSerializable("currentCircle", JSON.parseObject(circleJson, CircleModel.class));
		intent.putExtra("FRAGMENT_ARGUMENTS", args);
		intent.putExtra("isMyJoin", "1");
		Backend.ok("mobile/group/groupInfo", circleJson);
		Activity detail = start(intent);
		waitShown(detail, "周末唱歌");
		return detail;
	}

	/**
	 * The visible view under v that reads text; for a list, the list when one of its rows does
	 * (a row that click then clicks).
	 */
	private static View find(View v, String text, boolean click) {
		// Visibility is checked at every level of the recursion, so text inside any GONE or
		// INVISIBLE view is never found.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		// Rows come from getView(i, null, list) rather than from the list's children, so rows
		// outside the visible area are searched too. With click, performItemClick gets that row,
		// position i and id i. Returning the list itself tells click() that the click is already
		// done.
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (find(row, text, false) != null) {
					if (click) {
						list.performItemClick(row, i, i);
					}
					return v;
				}
			}
		} else if (v instanceof ViewGroup) {
			// Depth first in child order: the first matching view wins, so a text that appears
			// twice resolves to the earlier one.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text, click);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The content of an activity or a dialog. */
	private static View root(Object screen) {
		// Any screen that is not an Activity is cast to Dialog, so other types throw
		// ClassCastException.
		return (screen instanceof Activity ? ((Activity) screen).getWindow() : ((Dialog) screen).getWindow()).getDecorView();
	}

	private static void waitShown(Object screen, String text) {
		// Bounded by Backend.waitFor's 15 seconds, with the main looper run between checks so that
		// posted answers reach the views.
		Backend.waitFor(() -> find(root(screen), text, false) != null);
	}

	/** Clicks the view that reads text, or the list row holding it. */
	private static void click(Object screen, String text) {
		// When the text is not shown, find returns null, which is not an AdapterView, so
		// performClick throws and the test fails at the click itself.
		View v = find(root(screen), text, true);
		if (!(v instanceof AdapterView)) {
			v.performClick();
		}
	}

	/** Clicks row position of the list with the given id. */
	private static void clickRow(Activity a, int listId, int position) {
		// The row is built fresh by the adapter and clicked with id equal to its position, the
		// same as find does.
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Waits for a request of this test to path whose log line holds every part. */
	private void request(String path, String... parts) {
		// Every part must be in the same log line, and only lines logged since this test began
		// count. For example, request("mobile/group/groupList", "cityId=157", "page=1") needs one
		// groupList line that holds both.
		Backend.waitFor(() -> requests(path).stream().anyMatch(l -> Arrays.stream(parts).allMatch(l::contains)));
	}

	/**
	 * Sets the text directly, with no key events, so only code that reads the field's text sees
	 * it.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void homeListsCirclesOfTheCityAndUnjoinedCircleIsJoinedFromItsDetail() {
		// The list shows CIRCLE, which is not joined; the groupMsgList reply carries a currentUser
		// with isAdd "0" for the step after the row click.
		Backend.ok("mobile/group/groupList", "{\"currentPage\":1,\"nextPage\":0,\"list\":[" + CIRCLE + "]}");
		Backend.ok("mobile/group/groupMsgList", "{\"currentUser\":{\"id\":\"5\",\"isAdd\":\"0\"},\"list\":[]}");
		Backend.ok("mobile/group/groupInfo", CIRCLE);
		Backend.ok("mobile/group/apply2Group", "[]");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity index = main.getLocalActivityManager().getCurrentActivity();
		index.findViewById(R.id.to_circle).performClick();
		Activity list = start(Backend.nextStarted(index));
		waitShown(list, "夜猫子");
		// Confirms that the first page was asked for with the city 157.
		request("mobile/group/groupList", "cityId=157", "page=1");

		// The row click first asks groupMsgList about circle 71; only after that does the detail
		// screen start.
		click(list, "夜猫子");
		request("mobile/group/groupMsgList", "groupId=71");
		Activity detail = startNext(list, CircleDetailFragmentNew.class);
		waitShown(detail, "周末唱歌");
		// The join button. apply2Group must be sent before the chat for circle 71 is started.
		detail.findViewById(R.id.drawablecentertextview).performClick();
		request("mobile/group/apply2Group", "groupId=71");
		Intent chat = Backend.nextStarted(detail);
		assertEquals(CircleChatFragment.class.getName(), chat.getStringExtra("FRAGMENT_CLASS_NAME"));
		assertEquals("71", chat.getStringExtra("circleId"));
	}

	@Test
	public void findTabOpensChatOfJoinedCircleAndDetailOfOtherCircle() {
		// Both circles have isJoin 0 and differ only in id and name. Which screen a row opens
		// therefore depends on the groupMsgList reply written just before each click.
		Backend.ok("mobile/group/groupList", "{\"list\":[" + CIRCLE + "," + circle("74", 0, "0", "1").replace("夜猫子", "早起鸟") + "]}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Static: it switches the tab of the MainActivity that was just built.
		MainActivity.setCurrSelectionByIndex(1);
		Activity find = main.getLocalActivityManager().getCurrentActivity();
		find.findViewById(R.id.to_nearby_group).performClick();
		Activity list = start(Backend.nextStarted(find));
		waitShown(list, "早起鸟");
		request("mobile/group/groupList", "order=41");

		// A respCode of 1 makes the row open the chat; below, respCode 7 opens the detail instead,
		// carrying the clicked circle 74 as its argument.
		Backend.reply("mobile/group/groupMsgList", "{\"respCode\":\"1\",\"respMsg\":\"\",\"data\":{}}");
		click(list, "夜猫子");
		Intent chat = Backend.nextStarted(list);
		assertEquals(CircleChatFragment.class.getName(), chat.getStringExtra("FRAGMENT_CLASS_NAME"));
		Backend.reply("mobile/group/groupMsgList", "{\"respCode\":\"7\",\"respMsg\":\"未加入\",\"data\":[]}");
		click(list, "早起鸟");
		Intent detail = Backend.nextStarted(list);
		assertEquals(CircleDetailFragmentNew.class.getName(), detail.getStringExtra("FRAGMENT_CLASS_NAME"));
		assertEquals("74", ((CircleModel) detail.getBundleExtra("FRAGMENT_ARGUMENTS").getSerializable("currentCircle")).getId());
	}

	@Test
	public void refusedCircleListShowsTheMessageAndLoadFailed() {
		// A refusal with respCode 0: its respMsg shows as a toast, and the list shows the
		// loadfailed string instead of rows.
		Backend.reply("mobile/group/groupList", "{\"respCode\":\"0\",\"respMsg\":\"城市未开通\",\"data\":[]}");
		Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(RuntimeEnvironment.getApplication(),
				FindCircleFragment.class);
		Activity list = start(intent);
		Backend.waitFor(() -> ShadowToast.showedToast("城市未开通"));
		waitShown(list, list.getString(R.string.loadfailed));
	}

	@Test
	public void deepLinkOpensCircleDetailWithItsMessages() {
		Backend.ok("mobile/group/groupInfo", circle("72", 1, "0", "1"));
		Backend.ok("mobile/group/groupMsgList", "{\"list\":[{\"id\":\"1\",\"nickName\":\"阿花\",\"content\":\"今晚见\"}]}");
		// The deep link goes to MainActivity, which starts CircleDetailFragment (not the New
		// variant); that screen then asks groupInfo for id 72.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mimi://open?type=circle&id=72"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
		Intent next = Backend.nextStarted(main);
		assertEquals(CircleDetailFragment.class.getName(), next.getStringExtra("FRAGMENT_CLASS_NAME"));
		Activity detail = start(next);
		request("mobile/group/groupInfo", "id=72");
		waitShown(detail, "夜猫子");
		waitShown(detail, "今晚见");
		// Praising sends groupId 72. The shown count goes from the template's praiseCount 4 to 5.
		Backend.ok("mobile/group/ClickPraise", "{\"code\":\"200\"}");
		detail.findViewById(R.id.ll_recommend_num).performClick();
		request("mobile/group/ClickPraise", "groupId=72");
		waitShown(detail, "5");
	}

	@Test
	public void circleNeedingVerificationIsAppliedForWithAMessageAndPrivateCircleRefuses() {
		// A verify value of "2" makes the join button open the apply screen instead of joining.
		Activity detail = detail(circle("75", 0, "0", "2"));
		detail.findViewById(R.id.drawablecentertextview).performClick();
		Activity apply = startNext(detail, CircleApplyJoinFragment.class);
		apply.findViewById(R.id.btn_send_verify_msg).performClick();
		// An empty message only shows a toast. The count of 1 checked below proves it sent no
		// request.
		assertTrue(ShadowToast.showedToast("请输入验证信息"));
		type(apply, R.id.et_verify_msg, "我是老会员");
		Backend.ok("mobile/group/apply2Group", "[]");
		apply.findViewById(R.id.btn_send_verify_msg).performClick();
		request("mobile/group/apply2Group", "groupId=75", "verifyMsg=我是老会员");
		// Only the apply request holds groupId=75; groupInfo is asked for with a plain id
		// parameter.
		assertEquals(1, requests("groupId=75").size());
		Backend.waitFor(() -> ShadowToast.showedToast("验证消息发送成功"));
		assertTrue(apply.isFinishing());

		// A verify value of "3" refuses with a toast at once and opens nothing.
		Activity closed = detail(circle("76", 0, "0", "3"));
		closed.findViewById(R.id.drawablecentertextview).performClick();
		assertTrue(ShadowToast.showedToast("该圈子是私人圈子，不允许任何人加入"));
	}

	@Test
	public void myJoinedCircleOpensItsChatWhereMessagesAreSent() {
		// Circle 77 is joined. The message comes with its sender, whose nickname must show next to
		// the content.
		Backend.ok("mobile/group/iJoinGroupList", "{\"list\":[" + circle("77", 1, "0", "1") + "]}");
		Backend.ok("mobile/group/groupMsgList", "{\"currentPage\":1,\"currentUser\":{\"id\":\"5\"},\"list\":["
				+ "{\"id\":\"1\",\"content\":\"都在吗\",\"sendTime\":\"20:00\",\"user\":{\"id\":\"9\",\"nickname\":\"阿花\"}}]}");
		Backend.ok("mobile/group/sendGroupMsg", "[]");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tab 3 holds the entry for my circles.
		MainActivity.setCurrSelectionByIndex(3);
		Activity me = main.getLocalActivityManager().getCurrentActivity();
		me.findViewById(R.id.rl_my_circle).performClick();
		Activity my = Robolectric.buildActivity(MyCircleActivity.class, Backend.nextStarted(me)).setup().get();
		waitShown(my, "夜猫子");
		click(my, "夜猫子");
		Activity chat = startNext(my, CircleChatFragment.class);
		waitShown(chat, "都在吗");
		waitShown(chat, "阿花");

		chat.findViewById(R.id.send_msg).performClick();
		// An empty message is refused by toast. The typed one is sent, and it then shows in the
		// chat.
		assertTrue(ShadowToast.showedToast("请输入留言"));
		type(chat, R.id.et_chat_content, "马上到");
		chat.findViewById(R.id.send_msg).performClick();
		request("mobile/group/sendGroupMsg", "groupId=77", "msg=马上到");
		waitShown(chat, "马上到");
	}

	@Test
	public void circleIsCreatedWithAHeadPictureFromMyCircles() throws Exception {
		// The create screen's area dialog and store types are filled from these application lists.
		// With one city and one area, confirming the dialog gives the two-space text checked
		// below.
		CityModel city = JSON.parseObject("{\"id\":\"157\",\"cityName\":\"上海市\",\"area\":[{\"id\":\"866\",\"areaName\":\"徐汇区\"}]}", CityModel.class);
		ArrayList<CityModel> cities = new ArrayList<CityModel>();
		cities.add(city);
		MiMiApplication.getInstance().setCities(cities);
		ArrayList<StoreTypeModel> types = new ArrayList<StoreTypeModel>();
		types.add(JSON.parseObject("{\"id\":\"1\",\"typeName\":\"KTV\"}", StoreTypeModel.class));
		MiMiApplication.getInstance().setStoreTypes(types);
		Backend.ok("mobile/group/iJoinGroupList", "{\"list\":[]}");
		// The upload's imgKey k42 comes back in the create request as imgValues=k42@.
		Backend.ok("mobile/upload/ImgBase64", "{\"imgKey\":\"k42\"}");
		Backend.ok("mobile/group/addGroup", "{\"id\":\"78\"}");

		Activity my = Robolectric.buildActivity(MyCircleActivity.class).setup().get();
		click(my, "创建");
		Activity create = startNext(my, CircleCreateFragment.class);
		type(create, R.id.et_circle_name, "新圈");
		create.findViewById(R.id.btn_create_circle).performClick();
		// Each missing choice is refused by its own toast, in order: first the area, then the
		// verification type.
		assertTrue(ShadowToast.showedToast("请选择圈子的城市和地区"));
		create.findViewById(R.id.tv_circle_area).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		assertEquals("上海市  徐汇区", ((TextView) create.findViewById(R.id.tv_circle_area)).getText().toString());
		create.findViewById(R.id.btn_create_circle).performClick();
		assertTrue(ShadowToast.showedToast("请选择圈子的认证方式"));
		create.findViewById(R.id.rb_verify).performClick();
		find(create.findViewById(R.id.rg_store_type_container), "KTV", false).performClick();
		create.findViewById(R.id.ll_circle_shop).performClick();
		Intent select = Backend.nextStarted(create);
		StoreModel store = JSON.parseObject("{\"id\":\"8\",\"storeName\":\"星光KTV\"}", StoreModel.class);
		// The store picker's answer is delivered with receiveResult, as if that screen had
		// returned store 8.
		shadowOf(create).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("TAG_RESULT_SELECTED_STORE", store));
		waitShown(create, "星光KTV");

		create.findViewById(R.id.btn_add_image).performClick();
		click(ShadowDialog.getLatestDialog(), "从相册选择");
		Intent pick = Backend.nextStarted(create);
		// Gallery pick, then crop: each result is fed back in turn. The crop's "data" bitmap is
		// what gets uploaded as base64 under image=.
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/head.jpg"))));
		Intent crop = Backend.nextStarted(create);
		shadowOf(create).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		request("mobile/upload/ImgBase64", "image=");
		// Creating is pressed only once the uploaded picture shows, so the key is already in
		// place.
		Backend.waitFor(() -> create.findViewById(R.id.iv_image01).getVisibility() == View.VISIBLE);
		create.findViewById(R.id.btn_create_circle).performClick();
		// verify=2 follows from rb_verify, and storeId=8 from the picked store.
		request("mobile/group/addGroup", "groupName=新圈", "groupType=1", "storeId=8", "cityId=157", "areaId=866", "imgValues=k42@", "verify=2");
		// The new circle's id, 78, comes from the addGroup reply and opens the older
		// CircleDetailFragment.
		Intent created = Backend.nextStarted(create);
		assertEquals(CircleDetailFragment.class.getName(), created.getStringExtra("FRAGMENT_CLASS_NAME"));
		assertEquals("78", created.getBundleExtra("FRAGMENT_ARGUMENTS").getString("TAG_ARG_CIRCLE_ID"));
	}

	@Test
	public void marketerWithoutCirclesCreatesOneForAStore() {
		// With both lists empty, a marketer is offered a store picker. The picked store 8 is sent
		// to createGroup, and its respMsg is shown as a toast.
		Backend.ok("mobile/group/iJoinGroupList", "{\"list\":[]}");
		Backend.ok("mobile/group/iCreateGroupList", "{\"list\":[]}");
		Backend.reply("mobile/group/createGroup", "{\"respCode\":\"1\",\"respMsg\":\"圈子已创建\",\"data\":[]}");
		Activity my = Robolectric.buildActivity(MyCircleActivity.class).setup().get();
		waitShown(my, "您还没有创建圈子");
		click(my, "选择店铺创建圈子");
		Intent select = Backend.nextStarted(my);
		StoreModel store = JSON.parseObject("{\"id\":\"8\"}", StoreModel.class);
		shadowOf(my).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("TAG_RESULT_SELECTED_STORE", store));
		request("mobile/group/createGroup", "storeId=8");
		Backend.waitFor(() -> ShadowToast.showedToast("圈子已创建"));
	}

	@Test
	public void ownerEditsTheCircleAndInvitesUsers() {
		// Role "2" on a joined circle gives the menu for editing and inviting. The popup's view is
		// kept and used again for the invite step.
		Activity detail = detail(circle("79", 1, "2", "1"));
		detail.findViewById(R.id.popup_btn3).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.rl_modify).performClick();
		Activity edit = startNext(detail, CircleAlertFragment.class);
		// The edit screen starts filled with the current name.
		assertEquals("夜猫子", ((EditText) edit.findViewById(R.id.et_circle_name)).getText().toString());
		type(edit, R.id.et_circle_name, "夜猫子二号");
		edit.findViewById(R.id.rb_verify).performClick();
		Backend.ok("mobile/group/editGroup", "[]");
		edit.findViewById(R.id.btn_circle_finish).performClick();
		// The store id 8 is kept from the circle, and verify changes to 2 through rb_verify.
		request("mobile/group/editGroup", "groupId=79", "groupName=夜猫子二号", "storeId=8", "verify=2");
		Backend.waitFor(edit::isFinishing);

		Backend.ok("mobile/user/nearUserList", "{\"list\":[{\"id\":\"31\",\"nickname\":\"甲\"},{\"id\":\"32\",\"nickname\":\"乙\"},{\"id\":\"33\",\"nickname\":\"丙\"}]}");
		Backend.ok("mobile/group/invitationJoinGroup", "[]");
		popup.findViewById(R.id.rl_add_friends).performClick();
		Activity invite = startNext(detail, CircleInviteFragment.class);
		request("mobile/user/nearUserList", "groupId=79");
		waitShown(invite, "丙");
		AdapterView<?> users = (AdapterView<?>) invite.findViewById(android.R.id.list);
		// Positions 1 and 3 hold users 31 and 33, as the userIds=31@33 check below shows, so the
		// adapter counts a row before the first user.
		for (int row : new int[] {1, 3}) {
			((CheckBox) users.getAdapter().getView(row, null, users).findViewById(R.id.cb_selected)).setChecked(true);
		}
		click(invite, "完成");
		request("mobile/group/invitationJoinGroup", "groupId=79", "userIds=31@33");
	}

	@Test
	public void memberSeesTheMembersAndLeavesTheCircle() {
		// A plain member (isJoin 1, role "0"). The member list shows the owner from admin and
		// every entry of member, whatever its role or status.
		Activity detail = detail(circle("80", 1, "0", "1"));
		Backend.ok("mobile/group/groupUserList", "{\"admin\":{\"id\":\"9\",\"nickname\":\"圈主老王\"},\"sort\":[],\"member\":["
				+ "{\"id\":\"10\",\"nickname\":\"管理员小李\",\"role\":\"1\",\"groupUserStatus\":\"0\"},"
				+ "{\"id\":\"5\",\"nickname\":\"我\",\"role\":\"0\",\"groupUserStatus\":\"0\"},"
				+ "{\"id\":\"12\",\"nickname\":\"新人\",\"role\":\"0\",\"groupUserStatus\":\"4\"}]}");
		clickRow(detail, R.id.hlv_circle_member, 0);
		Activity members = startNext(detail, CircleMemberFragmentNew.class);
		request("mobile/group/groupUserList", "id=80");
		for (String name : new String[] {"圈主老王", "管理员小李", "我", "新人"}) {
			waitShown(members, name);
		}
		click(members, "新人");
		Intent person = Backend.nextStarted(members);
		// These extras come from the clicked member and the circle as replied; the person screen
		// gets them rather than fetching them.
		assertEquals("4", person.getStringExtra("toRole"));
		assertEquals("0", person.getStringExtra("role"));
		assertEquals("1", person.getStringExtra("isOpen"));
		members.findViewById(R.id.to_search).performClick();
		// An empty search is refused by toast. A typed one is sent with userName, and its results
		// show under a results heading.
		assertTrue(ShadowToast.showedToast("搜索内容不能为空"));
		Backend.ok("mobile/group/groupUserList", "{\"member\":[{\"id\":\"13\",\"nickname\":\"小赵\",\"role\":\"0\"}]}");
		type(members, R.id.tv_kw, "小");
		members.findViewById(R.id.to_search).performClick();
		request("mobile/group/groupUserList", "id=80", "userName=小");
		waitShown(members, "小赵");
		waitShown(members, "搜索结果");

		Backend.ok("mobile/group/exitGroup", "[]");
		// Leaving goes through a confirm dialog. Only after exitGroup does the detail screen
		// finish.
		detail.findViewById(R.id.popup_btn2).performClick();
		click(ShadowDialog.getLatestDialog(), "确定");
		request("mobile/group/exitGroup", "groupId=80");
		Backend.waitFor(detail::isFinishing);
	}

	@Test
	public void membersMenuOnAPersonOffersOnlyItsChoicesAndLeavesTheCircle() {
		Backend.ok("mobile/group/groupUserList", "{\"admin\":{\"id\":\"9\",\"nickname\":\"圈主老王\"},\"sort\":[],\"member\":["
				+ "{\"id\":\"10\",\"nickname\":\"管理员小李\",\"role\":\"1\",\"groupUserStatus\":\"0\"},"
				+ "{\"id\":\"5\",\"nickname\":\"我\",\"role\":\"0\",\"groupUserStatus\":\"0\"}]}");
		Backend.ok("mobile/user/getUserInfo", "{\"userId\":\"10\",\"nickname\":\"管理员小李\",\"relation\":\"0\"}");
		Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(RuntimeEnvironment.getApplication(), CircleMemberFragmentNew.class);
		Bundle args = new Bundle();
		args.putSerializable("TAG_ARG_CIRCLE", JSON.parseObject(circle("83", 1, "0", "1"), CircleModel.class));
		intent.putExtra("FRAGMENT_ARGUMENTS", args);
		Activity members = start(intent);
		waitShown(members, "管理员小李");
		click(members, "管理员小李");
		Activity person = startNext(members, PersonDetailFragment.class);
		person.findViewById(R.id.popup_btn3).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// shown() lists texts in tree order, so this checks both which menu choices show and their
		// order.
		assertEquals(Arrays.asList("退出圈子", "取消"), shown(menu));

		Backend.reply("mobile/group/exitGroup", "{\"respCode\":\"1\",\"respMsg\":\"已退出圈子\",\"data\":[]}");
		find(menu, "退出圈子", false).performClick();
		click(ShadowDialog.getLatestDialog(), "确定");
		request("mobile/group/exitGroup", "groupId=83");
		Backend.waitFor(() -> ShadowToast.showedToast("已退出圈子"));
		// The person screen is already finishing once the toast has shown.
		assertTrue(person.isFinishing());
	}

	@Test
	public void ownersTransferListPagesOnAndOnlyADoneTransferClosesTheMembers() {
		// The screen opens with FROM_TYPE_AUTHORITY_MANAGE, whose rows carry a transfer button;
		// the first row after the headers belongs to the owner.
		Backend.ok("mobile/group/groupUserList", "{\"member\":[{\"id\":\"9\",\"nickname\":\"圈主老王\",\"role\":\"2\"}]}");
		Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(RuntimeEnvironment.getApplication(), CircleMemberFragment.class);
		Bundle args = new Bundle();
		args.putSerializable(CircleMemberFragment.TAG_ARG_CIRCLE, JSON.parseObject(circle("84", 1, "2", "1"), CircleModel.class));
		args.putSerializable(CircleMemberFragment.TAG_ARG_FROM_TYPE, CircleMemberFragment.FROM_TYPE_AUTHORITY_MANAGE);
		intent.putExtra("FRAGMENT_ARGUMENTS", args);
		Activity members = start(intent);
		waitShown(members, "圈主老王");
		ListView list = (ListView) members.findViewById(android.R.id.list);
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.btn_transfer_circle).performClick();
		// Replaced before the transfer screen starts, so its first load gets a page with nextPage
		// 2 and a "查看更多" row at the end. The reply below serves page 2 with nextPage 0.
		Backend.ok("mobile/group/groupUserList", "{\"nextPage\":2,\"list\":[{\"id\":\"10\",\"nickname\":\"管理员小李\"}]}");
		Intent transfer = Backend.nextStarted(members);
		Activity manage = start(transfer);
		waitShown(manage, "管理员小李");
		Backend.ok("mobile/group/groupUserList", "{\"nextPage\":0,\"list\":[{\"id\":\"11\",\"nickname\":\"管理员小张\"}]}");
		ListView managers = (ListView) manage.findViewById(android.R.id.list);
		find(managers.getAdapter().getView(managers.getAdapter().getCount() - 1, null, managers), "查看更多", false).performClick();
		request("mobile/group/groupUserList", "id=84", "isAdmin=1", "page=2");
		waitShown(manage, "管理员小张");
		// Both pages show together: page 2 adds to page 1 rather than replacing it.
		waitShown(manage, "管理员小李");

		// A cancelled transfer leaves the member list open. A result code of 300 from a second
		// transfer closes it.
		shadowOf(members).receiveResult(transfer, Activity.RESULT_CANCELED, null);
		assertFalse(members.isFinishing());
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.btn_transfer_circle).performClick();
		shadowOf(members).receiveResult(Backend.nextStarted(members), 300, null);
		assertTrue(members.isFinishing());
	}

	/** The texts of the TextViews under v that show. */
	private static List<String> shown(View v) {
		// Unlike find, this gathers every visible TextView text, empty ones included, and does not
		// build adapter rows. Buttons are TextViews, so their texts count.
		List<String> texts = new ArrayList<String>();
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView) {
				texts.add(((TextView) v).getText().toString());
			}
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				texts.addAll(shown(((ViewGroup) v).getChildAt(i)));
			}
		}
		return texts;
	}

	@Test
	public void outsiderCanSeeNeitherMembersNorAlbum() {
		// An outsider (isJoin 0) with one album picture: tapping a member or the album only shows
		// a toast, and no screen is started.
		Activity detail = detail(circle("81", 0, "0", "1").replace("\"groupImg\":[]", "\"groupImg\":[{\"imgUrl\":\"\"}]"));
		clickRow(detail, R.id.hlv_circle_member, 0);
		assertTrue(ShadowToast.showedToast("您还没有加入该圈子，不能查看成员！"));
		clickRow(detail, R.id.circle_detail_gridview, 0);
		assertTrue(ShadowToast.showedToast("您还没有加入该圈子，不能查看相册！"));
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void circleAlbumShowsPicturesByDateTakesANewPhotoAndKeepsThemFromPlainMembers() throws Exception {
		// External storage is reported as mounted for the photo step below.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// Role "1" lets this member reach the album list. The groupAlbum reply's user role "0" is
		// what the deletion check at the end depends on.
		Activity detail = detail(circle("82", 1, "1", "1").replace("\"groupImg\":[]", "\"groupImg\":[{\"imgUrl\":\"\"}]"));
		Backend.ok("mobile/group/groupAlbum", "{\"album\":[{\"id\":\"21\",\"albumName\":\"周年庆\",\"imgCount\":\"2\"}],\"user\":{\"role\":\"0\"}}");
		Backend.ok("mobile/group/getAlbumImgList", "{\"albumImg\":[{\"imgKey\":\"a\",\"addTime\":\"2015-06-01\"}]}");
		clickRow(detail, R.id.circle_detail_gridview, 0);
		Activity albums = startNext(detail, MyAlbum.class);
		request("mobile/group/groupAlbum", "groupId=82");
		waitShown(albums, "周年庆");
		click(albums, "周年庆");
		Activity album = startNext(albums, AlbumFragment.class);
		request("mobile/group/getAlbumImgList", "groupId=82", "albumId=21");
		waitShown(album, "2015-06-01");

		click(album, "上传图片");
		click(ShadowDialog.getLatestDialog(), "拍照");
		Intent camera = Backend.nextStarted(album);
		// The camera intent's EXTRA_OUTPUT names a file. A PNG is written there, as a camera
		// would, before RESULT_OK is returned.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Backend.ok("mobile/group/uploadAlbumImage", "[]");
		// After the upload, the list is reloaded with the new date first, and nextPage 2 adds a
		// "查看更多" row at the end.
		Backend.ok("mobile/group/getAlbumImgList", "{\"nextPage\":2,\"albumImg\":[{\"imgKey\":\"b\",\"addTime\":\"2015-07-09\"},{\"imgKey\":\"a\",\"addTime\":\"2015-06-01\"}]}");
		shadowOf(album).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// Moves the main looper's clock on by two seconds so that delayed posted work runs before
		// the upload is awaited.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		request("mobile/group/uploadAlbumImage", "groupId=82", "albumId=21", "image=");
		waitShown(album, "2015-07-09");
		waitShown(album, "2015-06-01");

		// the next page comes below the pages shown
		Backend.ok("mobile/group/getAlbumImgList", "{\"albumImg\":[{\"imgKey\":\"c\",\"addTime\":\"2015-05-20\"}]}");
		// The last row loads page 2. Its date must show while the earlier 2015-07-09 day stays:
		// pages add on below.
		AdapterView<?> days = (AdapterView<?>) album.findViewById(android.R.id.list);
		find(days.getAdapter().getView(days.getAdapter().getCount() - 1, null, days), "查看更多", false).performClick();
		request("mobile/group/getAlbumImgList", "page=2");
		waitShown(album, "2015-05-20");
		assertTrue(find(root(album), "2015-07-09", false) != null);
		AdapterView<?> photos = (AdapterView<?>) days.getAdapter().getView(1, null, days).findViewById(R.id.gridView);
		// The long-press listener is called directly, with no view, for photo 0 of day row 1.
		photos.getOnItemLongClickListener().onItemLongClick(photos, null, 0, 0);
		Dialog confirm = ShadowDialog.getLatestDialog();
		click(confirm, "是的");
		// With role "0" in the album reply, confirming leaves the dialog showing, and no deletion
		// is made.
		assertTrue(confirm.isShowing());
	}

	@Test
	public void longPressOnACreatedCircleOpensOnlyItsEditScreen() {
		Backend.ok("mobile/group/iJoinGroupList", "{\"list\":[]}");
		Backend.ok("mobile/group/iCreateGroupList", "{\"list\":[" + circle("84", 1, "2", "1") + "]}");
		Activity my = Robolectric.buildActivity(MyCircleActivity.class).setup().get();
		((ViewPager) my.findViewById(R.id.view_pager)).setCurrentItem(1);
		waitShown(my, "夜猫子");
		ListView list = (ListView) find(root(my), "夜猫子", false);
		View row = list.getChildAt(list.getHeaderViewsCount());
		// The middle of the first row after the headers, in the list's own coordinates. Down and
		// up share the same down time, as one gesture.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holds the press for a second on the looper clock, longer than the platform's long-press
		// timeout, so the long press fires before the release.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent edit = shadowOf(my).getNextStartedActivity();
		assertEquals(CircleAlertFragment.class.getName(), edit.getStringExtra("FRAGMENT_CLASS_NAME"));
		assertEquals("84", edit.getStringExtra("circleId"));
		// Only the edit screen starts: the release after the long press opens nothing else.
		assertEquals(null, shadowOf(my).getNextStartedActivity());
	}

	@Test
	public void myAlbumsAreListedOpenedDeletedAndAdded() {
		Backend.ok("mobile/album/index", "[{\"id\":\"41\",\"albumName\":\"旅行\",\"imgCount\":\"3\"}]");
		// An album with no images shows a toast rather than an empty grid.
		Backend.ok("mobile/album/albumImages", "[]");
		Backend.ok("mobile/album/albumDel", "[]");
		Backend.ok("mobile/album/albumEdit", "{\"userId\":\"5\",\"albumName\":\"聚会\",\"albumDesc\":\"\",\"imgCount\":0}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.setCurrSelectionByIndex(3);
		Activity me = main.getLocalActivityManager().getCurrentActivity();
		me.findViewById(R.id.rl_my_photoalbum).performClick();
		Activity albums = startNext(me, MyAlbum.class);
		waitShown(albums, "旅行");
		request("mobile/album/index", "uid=5");
		click(albums, "旅行");
		startNext(albums, MyPhotoAlbumFragment.class);
		request("mobile/album/albumImages", "albumId=41");
		Backend.waitFor(() -> ShadowToast.showedToast("相册里还没有照片"));

		// The count of list requests before the deletion, so the wait below passes only on a
		// reload that comes after albumDel.
		final int lists = requests("mobile/album/index").size();
		AdapterView<?> list = (AdapterView<?>) albums.findViewById(R.id.my_myalbum_listview);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		click(ShadowDialog.getLatestDialog(), "确定");
		request("mobile/album/albumDel", "albumId=41");
		Backend.waitFor(() -> requests("mobile/album/index").size() > lists);

		albums.findViewById(R.id.popup_btn1).performClick();
		Activity add = startNext(albums, MyNewAlbum.class);
		type(add, R.id.et_name, "聚会");
		add.findViewById(R.id.popup_btn1).performClick();
		// A new album goes out with albumId 0.
		request("mobile/album/albumEdit", "albumName=聚会", "albumId=0");
		Backend.waitFor(() -> ShadowToast.showedToast("相册创建成功！"));
		assertTrue(add.isFinishing());
		// The first albumEdit line of this test: personal albums are created without a groupId.
		assertFalse(requests("mobile/album/albumEdit").get(0).contains("groupId"));
	}
}
