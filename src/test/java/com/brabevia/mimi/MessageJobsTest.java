/*
 * Exercises the app's message, chat, push, people and friend screens under Robolectric, against
 * replies set through Backend. Before each test, logIn stores a logged-in user with id 7 in
 * MiMiApplication and registers MimiReceiver, so that push() broadcasts reach it. Each test sets
 * the reply for every endpoint a screen will call, then opens or clicks into that screen and waits
 * with until() for the asynchronous load. It then checks the rows, toasts and started intents, and
 * uses last() to check the text of the request most recently recorded for a path. Helpers build
 * list rows with fresh adapter views and locate pager pages and dialog buttons, so the tests need
 * no real layout pass.
 */
package com.brabevia.mimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brabevia.mimi.fragment.ChatFragment;
import com.brabevia.mimi.fragment.ChatFragmentNew;
import com.brabevia.mimi.fragment.CircleChatFragment;
import com.brabevia.mimi.fragment.MsgListFragment;
import com.brabevia.mimi.fragment.PersonDetailFragment;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.service.MimiReceiver;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.ui.MainActivity;
import com.brabevia.mimi.ui.MessageActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest extends Backend {
	/**
	 * Two categories, friend first and circle second, with status "0" and "1". Tests click
	 * position 0 and 1 in this order. The badge test relies on this list making the badge visible,
	 * while a list of only status "1" entries hides it.
	 */
	private static final String CATEGORIES = "[{\"typeName\":\"好友消息\",\"content\":\"hi\",\"status\":\"0\"},"
			+ "{\"typeName\":\"圈子消息\",\"content\":\"c\",\"status\":\"1\"}]";

	/**
	 * Runs before every test. A respCode of "1" is what the push test treats as logged in; it sets
	 * "0" to see pushes ignored.
	 */
	@Before
	public void logIn() {
		MiMiApplication app = MiMiApplication.getInstance();
		UserModel user = new UserModel();
		user.setId("7");
		user.setUserId("7");
		user.setNickname("me");
		user.setSex("1");
		user.setIsMarketer("0");
		app.setUser(user);
		app.setToken("tk");
		app.setRespCode("1");
		// the manifest's filter of MimiReceiver
		IntentFilter filter = new IntentFilter(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		filter.addAction(JPushInterface.ACTION_NOTIFICATION_OPENED);
		// Android matches an intent only if the filter holds every category the intent carries.
		// push() adds this same category, so without it no broadcast would arrive.
		filter.addCategory("com.brabevia.mimi");
		// The receiver is registered at runtime so that broadcasts sent inside the test are
		// delivered to it.
		app.registerReceiver(new MimiReceiver(), filter);
	}

	private static void until(Callable<Boolean> condition) {
		Backend.waitFor(condition);
	}

	/**
	 * Finds android.R.id.list, the id a ListFragment gives its list; every list screen in these
	 * tests is reached this way.
	 */
	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/** Waits for the list to hold n data rows and gives the text of the named view of each. */
	private static String rows(final ListView list, final int n, int textId) {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Data rows are the adapter count minus header and footer views. With one header,
				// no footer and one item, the count of 2 gives 2 - 1 - 0 = 1, which matches n = 1.
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n;
			}
		});
		StringBuilder sb = new StringBuilder();
		// Starts after the headers, so with one header the first data row is position 1; this is
		// why the tests click and read position 1.
		for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + n; i++) {
			// A null convertView makes the adapter build a new row each time. A missing id or a
			// non-TextView here fails with an exception rather than an assertion.
			sb.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText()).append(';');
		}
		return sb.toString();
	}

	private static void click(ListView list, int position) {
		// Goes through the list's OnItemClickListener just as a tap would, using a freshly built
		// row view and the adapter's id for that position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Clicks the button of the dialog on screen that reads the text. */
	private static void press(String label) {
		// Throws if no dialog has been shown or no view in it reads exactly the label.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label).performClick();
		// The condition is true at once, so this wait ends at its first check.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
	}

	/**
	 * Searches depth first in child order and returns the first TextView, including any Button,
	 * whose text equals the label exactly; it returns null when none matches.
	 */
	private static View find(View view, String label) {
		if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void push(String action, String extras) {
		// Carries the JSON extras the receiver parses, plus the notification id 3, under JPush's
		// extra keys.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).addCategory("com.brabevia.mimi")
				.putExtra(JPushInterface.EXTRA_EXTRA, extras).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 3));
		// Idling the main looper runs the queued broadcast delivery and any work it posts before
		// push() returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Callable<Boolean> sent(final String path, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Counts at least, not exactly. A test that has already made requests to the path
				// must pass the earlier count plus one to wait for a new request.
				return Backend.requests(path).size() >= count;
			}
		};
	}

	private static Callable<Boolean> visible(final View view, final boolean shown) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// With shown false, the wait ends on INVISIBLE as well as GONE.
				return (view.getVisibility() == View.VISIBLE) == shown;
			}
		};
	}

	private static String last(String path) {
		List<String> sent = Backend.requests(path);
		// Gives an empty string when nothing was recorded, so the contains() assertions fail
		// instead of throwing.
		return sent.isEmpty() ? "" : sent.get(sent.size() - 1);
	}

	private static String fragment(Intent intent) {
		// Intents for FragmentContainerActivity name their fragment in this extra, the same key
		// the member chat test sets by hand.
		return intent.getStringExtra("FRAGMENT_CLASS_NAME");
	}

	private static MessageActivity messageTab() {
		// MainActivity hosts its tabs as child activities through LocalActivityManager. Clicking
		// menu entry 2 makes the message tab current, hence the cast.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.mv_menu_view)).getChildAt(2).performClick();
		return (MessageActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** Turns the message tab to the page and gives its list. */
	private static ListView page(final MessageActivity tab, final int index) {
		final ViewPager pager = (ViewPager) tab.findViewById(R.id.view_pager);
		pager.setCurrentItem(index);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<index>".
				// The fragment may not exist as soon as setCurrentItem returns, so the test waits
				// for it.
				return tab.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + index) != null;
			}
		});
		// The page must be a ListFragment; a page of another kind fails the cast.
		return ((ListFragment) tab.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + index)).getListView();
	}

	@Test
	public void messageTabListsTheCategoriesAndOpensCircleMessages() {
		Backend.ok("mobile/msg/index", CATEGORIES);
		Backend.ok("mobile/msg", "{\"currentPage\":1,\"nextPage\":0,\"list\":[{\"id\":\"5\",\"nickname\":\"Ann\"}]}");
		MessageActivity tab = messageTab();
		// Page 0 lists conversations from mobile/msg, and page 2 lists the categories from
		// mobile/msg/index.
		assertEquals("Ann;", rows(page(tab, 0), 1, R.id.tv_title));
		ListView categories = page(tab, 2);
		assertEquals("好友消息;圈子消息;", rows(categories, 2, R.id.name));
		click(categories, 1);
		Intent next = shadowOf(tab).getNextStartedActivity();
		assertEquals("com.brabevia.mimi.fragment.MsgListFragment", fragment(next));
		// The circle category, at position 1, opens MsgListFragment with message type "4".
		assertEquals("4", next.getStringExtra("MsgType"));

		Backend.ok("mobile/msg/msgListByType", "{\"currentPage\":1,\"nextPage\":1,\"list\":[{\"id\":\"m1\",\"typeName\":\"Night owls\","
				+ "\"content\":\"joined\",\"status\":\"0\",\"isRedirect\":\"1\",\"redirectTag\":\"4\",\"objectId\":\"g9\"}]}");
		FragmentActivity circleMsgs = open(next);
		assertEquals("Night owls;", rows(list(circleMsgs), 1, R.id.name));
		// userId 7 comes from the user stored in logIn.
		assertTrue(last("mobile/msg/msgListByType").contains("userId=7 msgType=4"));

		// a circle message leads to the circle's chat once the reply says the user is a member
		Backend.ok("mobile/group/groupMsgList", "{\"currentUser\":\"{\\\"isAdd\\\":\\\"1\\\"}\"}");
		click(list(circleMsgs), 1);
		// The start goes through Backend.nextStarted because the chat opens only after the
		// groupMsgList reply has come back.
		next = Backend.nextStarted(circleMsgs);
		assertEquals("com.brabevia.mimi.fragment.CircleChatFragment", fragment(next));
		assertEquals("g9", next.getStringExtra("circleId"));
		assertTrue(last("mobile/msg/setMsgRead").contains("id=m1"));
		assertTrue(last("mobile/group/groupMsgList").contains("groupId=g9"));
	}

	@Test
	public void friendMessagesOpenTheChatAndALongPressDeletesAConversation() {
		Backend.ok("mobile/msg/index", CATEGORIES);
		MessageActivity tab = messageTab();
		ListView categories = page(tab, 2);
		rows(categories, 2, R.id.name);
		click(categories, 0);
		Intent next = shadowOf(tab).getNextStartedActivity();
		// Position 0, the friend category, opens the friend conversation list.
		assertEquals("com.brabevia.mimi.fragment.MsgFriendListFragment", fragment(next));

		Backend.ok("mobile/msg/friendMsgList", "{\"currentPage\":1,\"nextPage\":1,\"list\":[{\"id\":\"5\",\"nickname\":\"Ann\",\"status\":\"0\",\"content\":\"hi\"}]}");
		FragmentActivity friends = open(next);
		ListView list = list(friends);
		assertEquals("Ann;", rows(list, 1, R.id.name));
		assertTrue(last("mobile/msg/friendMsgList").contains("page=1 userId=7"));
		click(list, 1);
		next = shadowOf(friends).getNextStartedActivity();
		assertEquals("com.brabevia.mimi.fragment.ChatFragmentNew", fragment(next));
		assertEquals("5", next.getStringExtra("friendId"));

		Backend.ok("mobile/msg/delFriendChatRecord", "null");
		// The empty list is set before the delete, so the reload that follows it returns no rows.
		Backend.ok("mobile/msg/friendMsgList", "{\"currentPage\":1,\"nextPage\":1,\"list\":[]}");
		// The earlier count is kept so that the wait below ends only on the reload caused by the
		// delete.
		int loads = Backend.requests("mobile/msg/friendMsgList").size();
		// Calls the long-press listener directly with a null view and position 1, the first data
		// row.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		press("是的");
		until(sent("mobile/msg/friendMsgList", loads + 1));
		assertTrue(last("mobile/msg/delFriendChatRecord").contains("userId=7 friendId=5"));
		until(new Callable<Boolean>() {
			public Boolean call() {
				// With the empty reload, the screen shows its no-data view.
				return friends.findViewById(R.id.no_data_wrap).getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void chatShowsTheConversationSendsAndTakesInAPushedMessage() {
		Backend.ok("mobile/msg/msgList", "{\"currentPage\":1,\"nextPage\":1,\"user\":{\"id\":\"5\",\"nickname\":\"Ann\"},"
				+ "\"list\":[{\"id\":1,\"content\":\"hello\",\"isMe\":0}]}");
		Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(RuntimeEnvironment.getApplication(), ChatFragmentNew.class);
		final FragmentActivity chat = open(intent.putExtra("friendId", "5"));
		final ListView list = list(chat);
		// The date view is present in every chat row, so the rows are counted by it. Position 1
		// holds the first message.
		rows(list, 1, R.id.tv_date);
		// isMe 0 puts the text in the other party's bubble.
		assertEquals("hello", text(list, 1, R.id.tv_other_mess_content));
		assertEquals("Ann", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		assertTrue(last("mobile/msg/msgList").contains("page=1 friendId=5"));

		((EditText) chat.findViewById(R.id.et_chat_content)).setText("hey");
		chat.findViewById(R.id.send_msg).performClick();
		// Checked without waiting, so the click itself must add the sent row at position 2 before
		// the request is checked.
		assertEquals("hey", text(list, 2, R.id.tv_mine_mess_content));
		until(sent("mobile/msg/sendMsg", 1));
		assertTrue(last("mobile/msg/sendMsg").contains("friendId=5 msg=hey"));

		// a friend's message pushed while the chat is open
		Backend.ok("mobile/msg/getMsgById", "{\"id\":9,\"content\":\"new one\",\"isMe\":0}");
		// The push names friend 5, the friend of the open chat. The chat fetches message 9 and
		// appends it as row 3.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"typeName\":\"好友消息\",\"friendId\":\"5\",\"id\":\"9\"}");
		rows(list, 3, R.id.tv_date);
		assertEquals("new one", text(list, 3, R.id.tv_other_mess_content));
		assertTrue(last("mobile/msg/getMsgById").contains("msgId=9"));
	}

	@Test
	public void circleMessagePushedWhileItsChatIsOpenShowsThere() {
		Backend.ok("mobile/group/groupMsgList", "{\"currentPage\":1,\"currentUser\":{\"id\":\"7\"},\"list\":[]}");
		Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(RuntimeEnvironment.getApplication(), CircleChatFragment.class);
		FragmentActivity chat = open(intent.putExtra("circleId", "g9").putExtra("isMyJoin", "1"));
		// The wait lets the first load finish before the push, so the pushed message is the only
		// row.
		until(sent("mobile/group/groupMsgList", 1));

		// The message's sender, id 5, is not the current user id 7, so it shows in the other
		// party's bubble.
		Backend.ok("mobile/group/getMsgById", "{\"id\":\"9\",\"content\":\"都到了\",\"sendTime\":\"21:00\",\"user\":{\"id\":\"5\",\"nickname\":\"阿花\"}}");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"typeName\":\"圈子消息\",\"id\":\"9\"}");
		ListView list = list(chat);
		rows(list, 1, R.id.tv_date);
		assertEquals("都到了", text(list, 1, R.id.tv_other_mess_content));
		assertTrue(last("mobile/group/getMsgById").contains("msgId=9"));
	}

	@Test
	public void circleChatReplyWithoutTheCurrentUserShowsOthersMessages() {
		// No currentUser here; the message still lands in the other party's bubble.
		Backend.ok("mobile/group/groupMsgList", "{\"currentPage\":1,\"list\":[{\"id\":\"8\",\"content\":\"到哪了\",\"sendTime\":\"20:50\","
				+ "\"user\":{\"id\":\"5\",\"nickname\":\"阿花\"}}]}");
		Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(RuntimeEnvironment.getApplication(), CircleChatFragment.class);
		FragmentActivity chat = open(intent.putExtra("circleId", "g9").putExtra("isMyJoin", "1"));
		ListView list = list(chat);
		rows(list, 1, R.id.tv_date);
		assertEquals("到哪了", text(list, 1, R.id.tv_other_mess_content));
	}

	@Test
	public void pushesOpenTheChatOrTheMessageTabOnlyWhenLoggedIn() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		MiMiApplication.getInstance().setRespCode("0");
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"3\",\"friendId\":\"5\"}");
		// With respCode "0" the receiver starts nothing.
		assertNull(app.getNextStartedActivity());

		MiMiApplication.getInstance().setRespCode("1");
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"3\",\"friendId\":\"5\"}");
		// Each getNextStartedActivity call takes one intent off the queue, so the calls below see
		// only later starts.
		Intent next = app.getNextStartedActivity();
		assertEquals("com.brabevia.mimi.fragment.ChatFragmentNew", fragment(next));
		assertEquals("5", next.getStringExtra("friendId"));

		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"4\",\"typeName\":\"圈子消息\"}");
		// The intent started for a circle push opens MainActivity with the message tab current.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, app.getNextStartedActivity()).setup().get();
		assertEquals(MessageActivity.class, main.getLocalActivityManager().getCurrentActivity().getClass());
	}

	@Test
	public void messageTabBadgeFollowsUnreadMessagesOnEachPush() {
		Backend.ok("mobile/msg/index", CATEGORIES);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The badge is the second child of menu entry 2.
		final View badge = ((ViewGroup) ((ViewGroup) main.findViewById(R.id.mv_menu_view)).getChildAt(2)).getChildAt(1);
		until(visible(badge, true));
		Backend.ok("mobile/msg/index", "[{\"typeName\":\"系统消息\",\"status\":\"1\"}]");
		// The badge can hide only if this push leads to a new read of mobile/msg/index, which now
		// returns a status "1" list alone.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"typeName\":\"系统消息\"}");
		until(visible(badge, false));
	}

	@Test
	public void systemMessageShowsItsDetailAndAcceptsACircleInvitation() {
		// The same message is the list item and the msgInfo reply; status "0" shows as unread.
		String msg = "{\"id\":\"s1\",\"msgType\":\"1\",\"content\":\"Join us 🍺\",\"addTime\":\"today\",\"status\":\"0\"}";
		Backend.ok("mobile/msg/systemList", "{\"currentPage\":1,\"nextPage\":1,\"list\":[" + msg + "]}");
		Backend.ok("mobile/msg/msgInfo", msg);
		Backend.ok("mobile/group/agreeJoinGroup", "null");
		MessageActivity tab = messageTab();
		ListView list = page(tab, 1);
		assertEquals("未读;", rows(list, 1, R.id.tv_message_statue));
		assertEquals("Join us 🍺", text(list, 1, R.id.tv_message_content));
		click(list, 1);
		// Checked right after the click, so the row's state must change without waiting for a
		// request.
		assertEquals("已读", text(list, 1, R.id.tv_message_statue));
		Intent next = shadowOf(tab).getNextStartedActivity();
		assertEquals("s1", next.getStringExtra("id"));
		final FragmentActivity detail = open(next);
		// The circle buttons appear once the detail has loaded.
		until(visible(detail.findViewById(R.id.rl_circle_btn), true));
		assertEquals("Join us 🍺", ((TextView) detail.findViewById(R.id.tv_message_content)).getText().toString());
		detail.findViewById(R.id.circle_btn_agree).performClick();
		// Agreeing hides the buttons, sends the message id and shows the success toast.
		until(visible(detail.findViewById(R.id.rl_circle_btn), false));
		assertTrue(last("mobile/group/agreeJoinGroup").contains("msgId=s1"));
		assertEquals("已同意加入该圈子。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void systemCategoryOpensTheRedirectPageAndShowsNoDataOnARefusal() {
		Backend.ok("mobile/msg/msgListByType", "{\"currentPage\":1,\"nextPage\":1,\"list\":[{\"id\":\"a\",\"content\":\"Sale\",\"isRedirect\":\"1\","
				+ "\"redirectUrl\":\"http://mimi.example/sale.html\",\"status\":\"0\"},{\"id\":\"b\",\"content\":\"Plain\",\"isRedirect\":\"0\",\"status\":\"0\"}]}");
		Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(RuntimeEnvironment.getApplication(), MsgListFragment.class);
		// Copies the intent so the same base can be reused with type "7" below.
		FragmentActivity system = open(new Intent(intent).putExtra("MsgType", "1"));
		ListView list = list(system);
		assertEquals("Sale;Plain;", rows(list, 2, R.id.content));
		// MsgType "1" titles the screen as system messages.
		assertEquals("系统消息", ((TextView) system.findViewById(R.id.title)).getText().toString());
		click(list, 2);
		until(sent("mobile/msg/setMsgRead", 1));
		// The plain item, at position 2, is marked read but starts nothing.
		assertNull(shadowOf(system).getNextStartedActivity());
		click(list, 1);
		// The redirect item, at position 1, opens a page whose WebView loads its redirectUrl.
		FragmentActivity special = open(shadowOf(system).getNextStartedActivity());
		assertEquals("http://mimi.example/sale.html", shadowOf((WebView) special.findViewById(R.id.web_view)).getLastLoadedUrl());

		// This reply carries respCode "0" with respMsg. The screen shows its no-data view and
		// toasts respMsg.
		Backend.reply("mobile/msg/msgListByType", "{\"respCode\":\"0\",\"respMsg\":\"no access\",\"data\":\"\"}");
		final FragmentActivity refused = open(new Intent(intent).putExtra("MsgType", "7"));
		until(visible(refused.findViewById(R.id.no_data_wrap), true));
		assertEquals("no access", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nearbyPeopleFiltersAndOpensAPersonOrTheLogin() {
		Backend.ok("mobile/user/nearUserList", "{\"currentPage\":1,\"nextPage\":1,\"list\":[{\"id\":\"5\",\"nickname\":\"Ann\",\"sex\":\"0\",\"age\":\"22\"}]}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The button lives in the first tab's child activity, not in MainActivity itself.
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.to_nearby_people).performClick();
		FragmentActivity people = open(Backend.nextStarted(main));
		ListView list = list(people);
		assertEquals("Ann;", rows(list, 1, R.id.tv_title));
		// sex "0" is shown as ♀ before the age.
		assertEquals("♀22", text(list, 1, R.id.tv_text1));
		assertTrue(last("mobile/user/nearUserList").contains("page=1 lng="));

		Fragment fragment = people.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// The filter popup is read from the fragment's private field by reflection, since it is
		// not in the activity's view tree.
		View filter = ((PopupWindow) ReflectionHelpers.getField(fragment, "filterPopupWindow")).getContentView();
		((RadioButton) filter.findViewById(R.id.rb_women)).setChecked(true);
		filter.findViewById(R.id.btn_submit_filter).performClick();
		// The wait ends once a request recorded under "sex=0" appears.
		until(sent("sex=0", 1));
		rows(list, 1, R.id.tv_title);

		click(list, 1);
		Intent next = Backend.nextStarted(people);
		assertEquals("com.brabevia.mimi.fragment.PersonDetailFragment", fragment(next));
		assertEquals("5", next.getStringExtra("friendId"));
		// A person opened from the nearby list is passed the stateTag "stranger".
		assertEquals("stranger", next.getStringExtra("stateTag"));
		// Once logged out, the same click opens the login screen instead.
		MiMiApplication.getInstance().setRespCode("0");
		click(list, 1);
		assertEquals("com.brabevia.mimi.fragment.LoginFragment", fragment(Backend.nextStarted(people)));
	}

	@Test
	public void personDetailFollowsAStrangerAndOpensTheChat() {
		Backend.ok("mobile/user/getUserInfo", "{\"userId\":\"5\",\"nickname\":\"Ann\",\"sex\":\"0\",\"age\":\"22\",\"relation\":\"0\"}");
		Backend.reply("mobile/follow/addFollow", "{\"respCode\":\"1\",\"respMsg\":\"followed\"}");
		Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(RuntimeEnvironment.getApplication(), PersonDetailFragment.class);
		final FragmentActivity person = open(intent.putExtra("friendId", "5"));
		final Button change = (Button) person.findViewById(R.id.btn_detail_change);
		// The bottom buttons show once the user info has loaded.
		until(visible(person.findViewById(R.id.ll_bottom_btn), true));
		assertEquals("Ann", ((TextView) person.findViewById(R.id.tv_detail_nickname)).getText().toString());
		// relation "0" offers follow and hides the blacklist button.
		assertEquals("关注", change.getText().toString());
		assertEquals(View.GONE, person.findViewById(R.id.btn_detail_to_blacklist).getVisibility());
		assertTrue(last("mobile/user/getUserInfo").contains("userId=5"));

		person.findViewById(R.id.btn_detail_to_leave_word).performClick();
		assertEquals("5", Backend.nextStarted(person).getStringExtra("friendId"));
		change.performClick();
		// Following reopens the person page and toasts the reply's respMsg.
		Intent again = Backend.nextStarted(person);
		assertEquals("com.brabevia.mimi.fragment.PersonDetailFragment", fragment(again));
		assertTrue(last("mobile/follow/addFollow").contains("friendId=5"));
		assertEquals("followed", ShadowToast.getTextOfLatestToast());

		// one's own page offers none of the buttons
		Backend.ok("mobile/user/getUserInfo", "{\"userId\":\"7\",\"nickname\":\"me\",\"relation\":\"5\"}");
		final FragmentActivity mine = open(new Intent(intent).putExtra("friendId", "7"));
		until(visible(mine.findViewById(R.id.myscrollview), true));
		assertEquals(View.GONE, mine.findViewById(R.id.ll_bottom_btn).getVisibility());
	}

	@Test
	public void myFriendsOpenTheChatAndSearchFindsPeople() {
		Backend.ok("mobile/friend/allFriendList", "{\"friendList\":[{\"friendId\":\"5\",\"friendName\":\"Ann\",\"online\":\"1\"},"
				+ "{\"friendId\":\"6\",\"friendName\":\"Bob\",\"online\":\"0\"}],\"followList\":[],\"fansList\":[],\"blackList\":[]}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.mv_menu_view)).getChildAt(3).performClick();
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.rl_my_friend).performClick();
		FragmentActivity friends = open(Backend.nextStarted(main));
		final ExpandableListView groups = (ExpandableListView) friends.findViewById(R.id.my_friend_groups);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return groups.getExpandableListAdapter() != null;
			}
		});
		View group = groups.getExpandableListAdapter().getGroupView(0, false, null, groups);
		// One of the group's two friends is online, hence "1/2".
		assertEquals("1/2", ((TextView) group.findViewById(R.id.friend_count)).getText().toString());
		groups.expandGroup(0);
		// With group 0 expanded, the flat positions are 0 for the group header, 1 for Ann and 2
		// for Bob, so this click opens the chat with friend 6.
		groups.performItemClick(null, 2, 0);
		Intent chat = Backend.nextStarted(friends);
		assertEquals("com.brabevia.mimi.fragment.ChatFragmentNew", fragment(chat));
		assertEquals("6", chat.getStringExtra("friendId"));

		friends.findViewById(R.id.popup_btn1).performClick();
		final FragmentActivity search = open(Backend.nextStarted(friends));
		search.findViewById(R.id.to_search).performClick();
		// An empty keyword is refused with a toast and no request.
		assertEquals("搜索关键字不能为空！", ShadowToast.getTextOfLatestToast());
		Backend.ok("mobile/search/user", "[{\"id\":\"5\",\"nickname\":\"Ann\"}]");
		((EditText) search.findViewById(R.id.tv_kw)).setText("An");
		search.findViewById(R.id.to_search).performClick();
		ListView found = list(search);
		assertEquals("Ann;", rows(found, 1, R.id.tv_title));
		assertTrue(last("mobile/search/user").contains("kw=An"));
		click(found, 1);
		assertEquals("5", Backend.nextStarted(search).getStringExtra("friendId"));

		Backend.ok("mobile/search/user", "[]");
		search.findViewById(R.id.to_search).performClick();
		// An empty result shows the not-found view.
		until(visible(search.findViewById(R.id.not_found), true));
	}

	@Test
	public void memberChatPollsTheConversationAndSends() {
		Backend.ok("mobile/msg/msgList", "{\"currentPage\":1,\"nextPage\":1,\"list\":[{\"id\":1,\"content\":\"hello\",\"isMe\":0}]}");
		UserModel friend = new UserModel();
		friend.setId("5");
		friend.setNickname("Ann");
		Bundle args = new Bundle();
		// ChatFragment receives its friend as a serialized UserModel inside FRAGMENT_ARGUMENTS,
		// not as a friendId extra.
		args.putSerializable("TAG_ARG_FRIEND_USER", friend);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)
				.putExtra("FRAGMENT_CLASS_NAME", ChatFragment.class.getName()).putExtra("FRAGMENT_ARGUMENTS", args);
		// The controller is kept so the activity can be torn down at the end.
		ActivityController<FragmentContainerActivity> controller = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup();
		FragmentActivity chat = controller.get();
		ListView list = list(chat);
		rows(list, 1, R.id.tv_date);
		assertEquals("hello", text(list, 1, R.id.tv_other_mess_content));
		assertEquals("Ann", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		assertTrue(last("mobile/msg/msgList").contains("page=1 friendId=5"));

		chat.findViewById(R.id.btn_send_msg).performClick();
		// An empty input is refused with a toast.
		assertEquals("请输入留言", ShadowToast.getTextOfLatestToast());
		// A reply with respCode "0" makes the send fail with the retry toast, and the input stays
		// filled for the next send.
		Backend.reply("mobile/msg/sendMsg", "{\"respCode\":\"0\",\"respMsg\":\"busy\"}");
		final EditText input = (EditText) chat.findViewById(R.id.chat_textditor_eet_editer);
		input.setText("hey");
		chat.findViewById(R.id.btn_send_msg).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "发送失败，请稍后重试。".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(last("mobile/msg/sendMsg").contains("friendId=5 msg=hey"));
		Backend.ok("mobile/msg/sendMsg", "null");
		chat.findViewById(R.id.btn_send_msg).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// A successful send clears the input.
				return input.getText().length() == 0;
			}
		});
		// Takes the activity through pause, stop and destroy so its teardown runs within the test.
		controller.pause().stop().destroy();
	}
}
