/*
 * Robolectric tests drive the order, payment, cart, coupon, red packet and wine screens against
 * replies scripted through the inherited Backend helpers. A test scripts a reply for a path, opens
 * a screen from the My tab or from a fragment intent, and acts on its views, lists and dialogs. It
 * then checks both the request line that was sent and what the screen shows, toasts included. Most
 * checks poll through waitFor because replies can be handled after the triggering action returns.
 * Screens started by others are followed through the started intent, and their results are handed
 * back with receiveResult.
 */
package com.brabevia.mimi;

import static com.brabevia.mimi.Backend.nextStarted;
import static com.brabevia.mimi.Backend.requests;
import static com.brabevia.mimi.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.standin.PayService;
import com.brabevia.mimi.fragment.*;
import com.brabevia.mimi.model.FriendModel;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.ui.CouponDetilActivity;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.ui.MyActivity;
import com.brabevia.mimi.util.Md5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * One scripted reply can answer several requests, as the three list tabs in the first test share
 * one; a reply must be set before the action that sends its request, and a later ok on the same
 * path replaces it.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest extends Backend {

	/**
	 * Runs before each test. Screens read this user later: the red packet screen shows the
	 * redCount 5 as "5个", the verify code and payment success steps use this phone, and the token
	 * lets requests go out as logged in.
	 */
	@Before
	public void login() {
		UserModel user = new UserModel();
		user.setPhone("13800000000");
		user.setSex("2");
		user.setIsMarketer("1");
		user.setRedCount("5");
		MiMiApplication app = MiMiApplication.getInstance();
		app.setUser(user);
		app.setToken("tok");
		app.setRespCode("1");
	}

	/** JSON written with ' for ". */
	static void ok(String path, String data) {
		// Only single quotes are swapped, so a value scripted through this helper cannot itself
		// contain an apostrophe.
		Backend.ok(path, data.replace('\'', '"'));
	}

	private static void refuse(String path, String message) {
		// A refusal is respCode "0" with the text in respMsg; the screens show that text as a
		// toast. The message is pasted into the JSON unescaped, so it must not hold a double quote
		// or backslash.
		Backend.reply(path, "{\"respCode\":\"0\",\"respMsg\":\"" + message + "\"}");
	}

	private static Intent fromMy(int id) {
		// setup() takes the activity through create, start and resume, so its tab views exist and
		// respond before the click.
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		my.findViewById(id).performClick();
		// Only the intent is returned; the caller opens it later, so the target screen's request
		// goes out inside the caller's own check.
		return nextStarted(my);
	}

	private static Intent screen(Class<?> fragment, String... extras) {
		// Every screen here is a FragmentContainerActivity hosting the given fragment; started()
		// reads the fragment back from this kind of intent.
		Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(MiMiApplication.getInstance(), fragment);
		// Extras are key, value pairs; an odd count makes extras[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}

	/** Opens the screen and checks the request to path that it sends. */
	private static Activity open(Intent intent, String path, String params) {
		// A one-element array holds the activity because the lambda cannot assign a local;
		// assertSent runs the lambda before returning, so opened[0] is set when read.
		Activity[] opened = new Activity[1];
		assertSent(path, params, () -> opened[0] = open(intent));
		return opened[0];
	}

	/** Checks the fragment and extras that the intent opens. */
	private static Intent started(Intent intent, Class<?> fragment, String... extras) {
		// Only string extras are compared; a missing extra reads as null and fails against any
		// expected value.
		assertEquals(fragment.getName(), intent.getStringExtra("FRAGMENT_CLASS_NAME"));
		for (int i = 0; i < extras.length; i += 2) {
			assertEquals(extras[i + 1], intent.getStringExtra(extras[i]));
		}
		// Returning the intent lets the check be nested inside open(...), as the detail-to-payment
		// test does.
		return intent;
	}

	/** Runs the action; the request to path (e.g. "/mobile/order ") that it causes must hold params. */
	private static void assertSent(String path, String params, Runnable action) {
		// Counting first means only a request sent after the action ends the wait, even when
		// earlier steps already sent to the same path.
		int before = requests(path).size();
		action.run();
		waitFor(() -> requests(path).size() > before);
		List<String> lines = requests(path);
		// Only the newest line is checked and params is matched as a substring, so callers put a
		// space before "id=31" to keep it from matching inside "orderId=31".
		String line = lines.get(lines.size() - 1);
		assertTrue(line, line.contains(params));
	}

	private static void shows(Activity activity, int id, String text) {
		// Polling covers views filled only once a reply is handled; the wait ends on an exact
		// match of the whole text.
		waitFor(() -> text.equals(text(activity, id)));
	}

	private static void toast(String text) {
		// Only the latest toast counts, so if the wanted text was already the latest toast the
		// wait ends at once.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void click(Activity activity, int id) {
		// The listener runs synchronously inside performClick; an id missing from the layout makes
		// findViewById return null and this line throw.
		activity.findViewById(id).performClick();
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static boolean visible(Activity activity, int id) {
		// isShown is false when the view or any ancestor is not visible, so a view inside a hidden
		// bar counts as not visible.
		return activity.findViewById(id).isShown();
	}

	/** A fresh row, with its listeners. */
	private static View row(ListView list, int index) {
		// A null convert view makes the adapter build a new row with its listeners attached; the
		// index is shifted past header rows, so 0 is the first data row.
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	/** The screen's list once it holds count rows. */
	private static ListView list(Activity activity, int count) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Headers and footers, such as the load-more row the paging tests fetch at getCount() - 1,
		// are left out, so a count of 0 waits for an emptied list.
		waitFor(() -> list.getAdapter() != null
				&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count);
		return list;
	}

	private static void clickItem(ListView list, int index) {
		// No view and id 0 are passed; the index is shifted past the headers as in row().
		list.performItemClick(null, index + list.getHeaderViewsCount(), 0);
	}

	private static View byText(View root, String text) {
		// Depth first, the root before its children, so the first match in that order is returned,
		// or null when no TextView, buttons included, holds exactly this text.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = byText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Dialog dialog() {
		// This is the latest dialog recorded, which may already be dismissed; tests that need one
		// on screen also check isShowing().
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks the button of the dialog showing text. */
	private static void answer(String text, String button) {
		// Waits until the latest dialog holds the prompt; the button is then looked up without
		// waiting, so it must sit in that same dialog or byText returns null and the click throws.
		waitFor(() -> dialog() != null && byText(dialog().getWindow().getDecorView(), text) != null);
		byText(dialog().getWindow().getDecorView(), button).performClick();
	}

	/**
	 * Works only when the latest dialog is an AlertDialog; the cart tests pass it to assertSent to
	 * confirm a deletion.
	 */
	private static void positive() {
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void myTabOpensOrderListsWhichLoadTheirKindAndOpenTheDetail() {
		// All rows have payStatus 4, yet each tab shows its own state text, so the row's state
		// follows the list kind.
		ok("mobile/order/myOrder", "{'list':[{'id':'31','objectName':'欢唱套餐','payStatus':'4'}]}");
		// Each case holds the tab to click, the showType sent, the state text shown and the
		// ORDER_STATUS passed to the detail; the refund tab sends showType=34 and passes status 4.
		Object[][] cases = {{R.id.to_order_need_consume, "showType=1", "待消费", "1"},
				{R.id.to_order_done, "showType=2", "已成交", "2"}, {R.id.to_order_refund, "showType=34", "退款成功", "4"}};
		for (Object[] c : cases) {
			Activity a = open(fromMy((Integer) c[0]), "/mobile/order/myOrder ", c[1] + " page=1");
			ListView list = list(a, 1);
			assertEquals("欢唱套餐", text(row(list, 0), R.id.desc));
			assertEquals(c[2], text(row(list, 0), R.id.order_state));
			clickItem(list, 0);
			started(nextStarted(a), MyOrderDetailFragment.class, "ORDER_STATUS", (String) c[3], "id", "31");
		}
	}

	@Test
	public void doneAndRefundListsReturnedToFromTheDetailTakeATapBeforeTheirReload() {
		ok("mobile/order/myOrder", "{'list':[{'id':'31','payStatus':'4'},{'id':'32','payStatus':'4'}]}");
		for (int id : new int[] {R.id.to_order_done, R.id.to_order_refund}) {
			// The controller is kept so the screen can be stopped and restarted, as when leaving
			// for the detail and coming back.
			ActivityController<FragmentContainerActivity> c = Robolectric.buildActivity(FragmentContainerActivity.class, fromMy(id)).setup();
			ListView list = list(c.get(), 2);
			clickItem(list, 0);
			nextStarted(c.get());
			c.pause().stop();
			// Coming back sends a fresh page=1 request; the tap is dispatched in the same action,
			// before the reply, so the rows from before the reload must still take the touch.
			assertSent("/mobile/order/myOrder ", "page=1", () -> {
				c.restart().resume(); // back, and the second row is tapped before the reload's reply
				View second = list.getChildAt(list.getHeaderViewsCount() + 1);
				// y is the vertical centre of the second data row: a row at y 100 with height 60
				// is touched at 130, with x 10 just inside the left edge.
				float y = second.getY() + second.getHeight() / 2f;
				list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
				list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
			});
			// The reload's reply fills the list with the same two rows again.
			list(c.get(), 2);
		}
	}

	@Test
	public void anEmptyOrFailedOrderListSaysThereIsNothing() {
		ok("mobile/order/myOrder", "{'list':[]}");
		// An empty reply shows the completed list's empty message in loadfailed_msg.
		shows(open(fromMy(R.id.to_order_done)), R.id.loadfailed_msg, "暂无已成交订单哦~");
		// A refusal on the refund list shows respMsg as a toast and then the same empty-list
		// layout with that list's message.
		refuse("mobile/order/myOrder", "服务器忙");
		Activity refund = open(fromMy(R.id.to_order_refund));
		toast("服务器忙");
		shows(refund, R.id.loadfailed_msg, "暂无退款订单哦~");
	}

	@Test
	public void unconsumedOrdersKeepTheFirstPageAndTheGivingSelectionWhenMoreAreLoaded() {
		// nextPage 2 adds a load-more row; the second reply ends paging with nextPage 0.
		ok("mobile/order/myOrder", "{'currentPage':1,'nextPage':2,'list':[{'id':'31'}]}");
		Activity a = open(fromMy(R.id.to_order_need_consume));
		ListView list = list(a, 1);
		// Giving mode is switched on before loading more; the last check shows it survives the
		// page load.
		click(a, R.id.to_page);
		ok("mobile/order/myOrder", "{'currentPage':2,'nextPage':0,'list':[{'id':'32'}]}");
		// The load-more row is the adapter's last item, built fresh so its click listener is
		// attached.
		View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// Only page 2 is requested; the list then holds 31 kept from page 1 with 32 appended.
		assertSent("/mobile/order/myOrder ", "showType=1 page=2", () -> byText(more, "查看更多").performClick());
		assertEquals(View.VISIBLE, row(list(a, 2), 1).findViewById(R.id.iv_wine_select).getVisibility());
	}

	@Test
	public void unconsumedOrdersAreGivenToAFriendAlsoOnARetryAfterARefusal() {
		ok("mobile/order/myOrder", "{'currentPage':1,'list':[{'id':'31'},{'id':'32'}]}");
		Activity a = open(fromMy(R.id.to_order_need_consume));
		ListView list = list(a, 2);
		click(a, R.id.to_page);
		// Both orders are selected, and their ids are sent joined by a comma as depId=31,32.
		clickItem(list, 0);
		clickItem(list, 1);
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.iv_wine_select).getVisibility());
		click(a, R.id.ll_select_wine);
		// getNextStartedActivity is used here, so the friend screen is never opened; its result is
		// faked with receiveResult.
		Intent select = started(shadowOf(a).getNextStartedActivity(), WineSelectFriend.class);
		FriendModel friend = new FriendModel();
		friend.setFriendId("f1");
		// The friend comes back under the "selectFriend" extra, and its friendId f1 is sent as
		// fid.
		shadowOf(a).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("selectFriend", friend));
		refuse("mobile/default/toPassPro", "订单已过期");
		// A refused give shows respMsg and keeps the selection, so the retry sends the same depId
		// and fid.
		assertSent("/mobile/default/toPassPro ", "depId=31,32 fid=f1", () -> click(a, R.id.to_page));
		toast("订单已过期");
		ok("mobile/default/toPassPro", "{}");
		assertSent("/mobile/default/toPassPro ", "depId=31,32 fid=f1", () -> click(a, R.id.to_page));
		waitFor(() -> !visible(a, R.id.ll_select_wine));
	}

	/**
	 * Common start of the detail reply; detail() closes it with payStatus and isPay. objectType
	 * mm_combo is shown as 套餐, which detail() waits for.
	 */
	private static final String ORDER = "{'id':'31','totalPrice':'88','objectType':'mm_combo',";

	private static Activity detail(String status, String payStatus, String isPay) {
		ok("mobile/order/detail", ORDER + "'payStatus':'" + payStatus + "','isPay':'" + isPay + "'}");
		// ORDER_STATUS is passed to the detail as given, while payStatus and isPay come from the
		// reply.
		Activity a = open(screen(MyOrderDetailFragment.class, "ORDER_STATUS", status, "id", "31"), "/mobile/order/detail ", " id=31");
		// Waiting here means the reply is applied before the caller reads any other view.
		shows(a, R.id.order_type, "套餐");
		return a;
	}

	@Test
	public void unpaidOrderDetailPaysOnlineOrOnArrivalOrCancelsTheOrder() {
		// Status 0 with isPay 1 is an unpaid online order: to_pay leads to PayConfirmFragment with
		// async 1, and no refund button shows.
		Activity a = detail("0", "0", "1");
		assertEquals("待付款", text(a, R.id.order_state));
		assertEquals("￥88", text(a, R.id.order_need_pay));
		assertFalse(visible(a, R.id.to_refund));
		click(a, R.id.to_pay);
		started(shadowOf(a).getNextStartedActivity(), PayConfirmFragment.class, "orderId", "31", "async", "1");

		click(a, R.id.to_cancle_order);
		ok("mobile/order/cancel", "{}");
		// The cancel request goes out only on the yes answer; a second dialog reports success and
		// its OK closes the detail.
		assertSent("/mobile/order/cancel ", " id=31", () -> answer("取消订单吗？", "是的"));
		answer("订单取消成功！", "确定");
		assertTrue(a.isFinishing());

		// With isPay 0 the same button leads to PayFreeFragment instead.
		Activity onArrival = detail("0", "0", "0");
		click(onArrival, R.id.to_pay);
		started(shadowOf(onArrival).getNextStartedActivity(), PayFreeFragment.class, "orderId", "31");
	}

	@Test
	public void unconsumedOrderAppliesForARefundWithAReason() {
		// Status 1 is an unconsumed order: refund shows and to_pay is hidden.
		Activity a = detail("1", "1", "1");
		assertEquals("待消费", text(a, R.id.order_state));
		assertFalse(visible(a, R.id.to_pay));
		click(a, R.id.to_refund);
		// Reasons come as id and value pairs; the chosen reason's id is sent as refundType, 14 for
		// the last one here.
		ok("mobile/order/refund", "{'list':[{'id':'1','value':'不想去了'},{'id':'14','value':'其他'}],'order':{'objectName':'欢唱套餐'}}");
		Activity refund = open(shadowOf(a).getNextStartedActivity(), "/mobile/order/refund ", "orderId=31");
		shows(refund, R.id.tv_name, "欢唱套餐");
		// Choosing that reason shows the free-text box, and an empty box stops the submit with a
		// toast before any request.
		byText(refund.findViewById(R.id.rg_refund_reason), "其他").performClick();
		assertTrue(visible(refund, R.id.et_other_reason));
		click(refund, R.id.btn_submit);
		toast("退款总得有个理由吧...");

		type(refund, R.id.et_other_reason, "临时有事");
		ok("mobile/order/postRefund", "{}");
		assertSent("/mobile/order/postRefund ", "orderId=31 refundType=14 refundDesc=临时有事", () -> click(refund, R.id.btn_submit));
		toast("退款申请已提交，请等待处理...");
		assertTrue(refund.isFinishing());
		// A successful refund finishes both the form and the detail behind it.
		assertTrue(a.isFinishing());
	}

	@Test
	public void orderToEvaluateSendsTheRatingsAndComment() {
		// Status "comment" opens the detail in evaluation mode, showing payStatus 2 as completed.
		Activity a = detail("comment", "2", "1");
		assertEquals("已成交", text(a, R.id.order_state));
		click(a, R.id.to_evaluate);
		ok("mobile/order/comment", "{'objectName':'欢唱套餐','objectPrice':'88'}");
		Activity e = open(shadowOf(a).getNextStartedActivity(), "/mobile/order/comment ", "orderId=31");
		shows(e, R.id.tv_price, "￥88");
		click(e, R.id.btn_submit_comment);
		toast("请输入点评价内容吧！");
		((RatingBar) e.findViewById(R.id.rb_environment)).setRating(5);
		((RatingBar) e.findViewById(R.id.rb_server)).setRating(4);
		((RatingBar) e.findViewById(R.id.rb_cost)).setRating(4);
		type(e, R.id.et_evaluate, "很好");
		ok("mobile/order/postComment", "{}");
		// The bars map to ePoint, sPoint and cPoint; for ratings 5, 4 and 4 the form sends
		// allPoint=4.
		assertSent("/mobile/order/postComment ", "orderId=31 ePoint=5 sPoint=4 cPoint=4 allPoint=4 commentDesc=很好",
				() -> click(e, R.id.btn_submit_comment));
		toast("评价成功！");
		assertTrue(e.isFinishing());
	}

	@Test
	public void unpaidListRowPaysFreeOrdersOnArrivalAndOthersByConfirmation() {
		// mm_free with isPay 0 goes to the pay-on-arrival screen; mm_product with isPay 1 goes to
		// confirmation with async 3.
		ok("mobile/order/myOrder", "{'list':[{'id':'41','objectType':'mm_free','isPay':'0'},{'id':'42','objectType':'mm_product','isPay':'1'}]}");
		Activity a = open(screen(MyOrderNeedPayListFragment.class), "/mobile/order/myOrder ", "showType=0");
		ListView list = list(a, 2);
		row(list, 0).findViewById(R.id.to_pay).performClick();
		started(shadowOf(a).getNextStartedActivity(), PayFreeFragment.class, "orderId", "41");
		row(list, 1).findViewById(R.id.to_pay).performClick();
		started(shadowOf(a).getNextStartedActivity(), PayConfirmFragment.class, "orderId", "42", "async", "3");
	}

	@Test
	public void productOrderCountsTheTotalRefusesNothingAndCreatesTheOrder() {
		// isFirst 1 with a seller fills the code field with S01 and hides the referrer picker.
		ok("mobile/order/firstMarketing", "{'isFirst':'1','seller':'S01'}");
		Activity a = open(screen(PayProductFragement.class, "productId", "77", "productName", "啤酒", "price", "9.9"));
		shows(a, R.id.et_code, "S01");
		assertFalse(visible(a, R.id.btn_select_man));
		// Taken before the clicks to prove the refused submit sends nothing.
		int before = requests("/mobile/order ").size();
		// The count starts at 0: add then cut returns it to 0, and submitting is refused with a
		// toast.
		click(a, R.id.add);
		click(a, R.id.cut);
		click(a, R.id.btn_submit);
		toast("亲，大方一点，数量加一个嘛！");
		assertEquals(before, requests("/mobile/order ").size());
		click(a, R.id.add);
		click(a, R.id.add);
		// Two items at 9.9 give 19.8.
		assertEquals("￥19.8", text(a, R.id.tv_all_price));
		ok("mobile/order", "{'orderId':'501'}");
		assertSent("/mobile/order ", "objectId=77 objectCount=2 sellerNo=S01", () -> click(a, R.id.btn_submit));
		// The returned orderId 501 goes to confirmation with async 3.
		started(nextStarted(a), PayConfirmFragment.class, "orderId", "501", "async", "3");
	}

	@Test
	public void productBoughtForAnActivityTotalsTheChosenCount() {
		ok("mobile/order/firstMarketing", "{'isFirst':'0','seller':''}");
		Bundle args = new Bundle(); // as the activity detail passes the count chosen in its buy dialog
		args.putInt("count", 3);
		// With fromActivity set the count argument is shown and priced: 3 × 88 gives ￥264.
		args.putInt("fromActivity", 1);
		Activity a = open(screen(PayProductFragement.class, "productId", "p5", "productName", "Gin", "price", "88")
				.putExtra("FRAGMENT_ARGUMENTS", args));
		assertEquals("3", text(a, R.id.num));
		assertEquals("￥264", text(a, R.id.tv_all_price));
	}

	@Test
	public void comboAndFreeDeliveryOrdersTakeAReferrerAndGoToConfirmation() {
		// The friend list fills the referrer dialog; its first friend's phone goes to salesman_num
		// and is sent as sellerNo.
		ok("mobile/friend/friendList", "{'list':[{'friendId':'f1','friendPhone':'13900000001'}]}");
		ok("mobile/order/firstMarketing", "{'isFirst':'0','seller':''}");
		ok("mobile/order", "{'orderId':'502'}");
		// Each case holds the screen, the objectId it sends and the async kind passed on: 1 for
		// combos, 2 for free delivery. Both forms start at count 1.
		Object[][] cases = {{screen(PayComboFragment.class, "containRoom", "n", "comboId", "12"), "12", "1"}, {screen(PayFreeDeliveryFragement.class, "freeId", "13"), "13", "2"}};
		for (Object[] c : cases) {
			Activity a = open((Intent) c[0]);
			// The click is repeated with the main looper idled until a picker dialog shows, as it
			// may open only once the friend list reply is handled.
			waitFor(() -> {
				click(a, R.id.btn_select_man);
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return dialog() != null && dialog().isShowing();
			});
			((ListView) dialog().findViewById(R.id.lv)).performItemClick(null, 0, 0);
			assertEquals("13900000001", text(a, R.id.salesman_num));
			assertSent("/mobile/order ", "objectId=" + c[1] + " objectCount=1 sellerNo=13900000001", () -> click(a, R.id.btn_submit));
			started(nextStarted(a), PayConfirmFragment.class, "orderId", "502", "async", (String) c[2]);
		}
	}

	@Test
	public void ktvBookingPicksRoomDateSlotAndHoursThenOrders() {
		// The only room r1 becomes the roomId; the slot has price 88 and timeNumber 2.
		ok("mobile/room/getRoom", "[{'id':'r1','typeName':'小包'}]");
		ok("mobile/room/getRoomTime", "[{'timeId':'t1','timeName':'黄金档','time':'20:00-23:00','price':'88','timeNumber':2}]");
		Activity a = open(screen(KTVOrderFragment.class, "storeId", "5"));
		// Opening the screen shows the date picker first.
		waitFor(() -> dialog() instanceof DatePickerDialog);
		DatePickerDialog date = (DatePickerDialog) dialog();
		// Months are zero based, so (2030, 0, 5) is sent as gd=2030-01-05.
		date.updateDate(2030, 0, 5);
		assertSent("/mobile/room/getRoomTime ", "roomId=r1 gd=2030-01-05 storeId=5",
				() -> date.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		waitFor(() -> !dialog().isShowing());
		click(a, R.id.choose_time);
		((ListView) dialog().findViewById(R.id.lv)).performItemClick(null, 0, 0);
		assertEquals("黄金档:20:00-23:00", text(a, R.id.tv_choose_time));
		// One add raises the hours from 1 to 2, so 2 × 88 = 176.0; a second add past timeNumber 2
		// is refused with a toast.
		click(a, R.id.add);
		assertEquals("176.0", text(a, R.id.price));
		click(a, R.id.add);
		toast("已选择最长消费时间");
		// Submitting before an arrival time is picked is refused.
		click(a, R.id.submit);
		toast("请选择到店时间");

		click(a, R.id.arrive_hour);
		TimePickerDialog time = (TimePickerDialog) dialog();
		time.updateTime(21, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("21:05", text(a, R.id.tv_arrive_hour));
		ok("mobile/order", "{'orderId':'601'}");
		// customerTime is the hour count 2 and shopTime the picked time; KTV orders go to
		// confirmation with async 4.
		assertSent("/mobile/order ", "objectType=mm_store_ktv objectId=r1 objectCount=1 targetDate=2030-01-05 timeId=t1 "
				+ "customerTime=2 shopTime=21:05", () -> click(a, R.id.submit));
		started(nextStarted(a), PayConfirmFragment.class, "orderId", "601", "async", "4");
	}

	@Test
	public void ktvWithoutRoomsSaysSo() {
		// An empty room list ends in a toast asking to contact the store.
		ok("mobile/room/getRoom", "[]");
		open(screen(KTVOrderFragment.class, "storeId", "6"));
		toast("未获取到相关房间信息，请联系商家哦");
	}

	/** As PayProductFragement starts it for an activity's deposit. */
	private static Intent confirmIntent() {
		Intent intent = screen(PayConfirmFragment.class, "orderId", "501", "async", "3");
		Bundle args = new Bundle();
		args.putInt("fromActivty", 1);
		return intent.putExtra("FRAGMENT_ARGUMENTS", args);
	}

	@Test
	public void confirmationAppliesACouponAndHandsTheReducedAmountToThePaymentService() {
		// 9.9 × 2 is shown with two decimals as 19.80.
		ok("mobile/order/payOrder", "{'objectPrice':'9.9','objectCount':'2'}");
		Activity form = Robolectric.buildActivity(Activity.class).setup().get();
		// A plain activity registered with ExitApplication lets the test see that a successful
		// payment finishes it too.
		ExitApplication.getInstance().addActivity(form);
		Activity a = open(confirmIntent(), "/mobile/order/payOrder ", "orderId=501 objectType=mm_product");
		shows(a, R.id.tv_all_price, "19.80");

		click(a, R.id.to_page);
		// The coupon bag opened with fromtag fromPayPage applies a tapped coupon to the order.
		Intent couponIntent = started(shadowOf(a).getNextStartedActivity(), MyCouponBagFragment.class, "fromtag", "fromPayPage");
		ok("mobile/coupon/orderCoupon", "{'list':[{'id':'c1','couponTitle':'满10减4'}]}");
		Activity coupons = open(couponIntent, "/mobile/coupon/orderCoupon ", "orderId=501");
		ListView list = list(coupons, 1);
		ok("mobile/coupon/orderUseCoupon", "{'payCount':'15.80'}");
		// The reply's payCount 15.80 is the reduced amount; the bag then finishes with a result.
		assertSent("/mobile/coupon/orderUseCoupon ", "id=c1 orderId=501", () -> clickItem(list, 0));
		waitFor(coupons::isFinishing);
		// The bag's result code and intent are handed back to the confirmation screen with
		// receiveResult.
		shadowOf(a).receiveResult(couponIntent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		assertEquals("15.80", text(a, R.id.tv_all_price));
		assertEquals("满10减4", text(a, R.id.to_page));

		// payNext makes the next payment succeed; without it the detail-to-payment test sees an
		// unpaid result.
		PayService.payNext();
		click(a, R.id.submit);
		// The service is handed the reduced 15.80, not 19.80.
		assertEquals("order 501 amount 15.80 paid", lastPayment());
		Intent next = started(nextStarted(a), PaySuccessFragment.class);
		// Success sets result code 1002, finishes this screen and the registered form, and stores
		// wx_pay_succ 1 in the "mimi" preferences.
		assertEquals(1002, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		assertTrue(form.isFinishing());
		assertEquals(1, a.getSharedPreferences("mimi", 0).getInt("wx_pay_succ", 0));
		// The success screen shows the phone of the user set in login.
		assertEquals("13800000000", text(open(next), R.id.tv_phone));
	}

	private static String lastPayment() {
		// Null when nothing is logged under the tag, otherwise the newest message.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PayService");
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	@Test
	public void productBoughtFromItsDetailIsPaidOnlyWhenThePaymentServiceSaysSo() {
		ok("mobile/store/productInfo", "{'id':'51','productName':'红酒','storeName':'星光KTV','discount':'120','isOrder':'2'}");
		Activity detail = open(screen(ProductDetailFragmentNew.class, "id", "51"));
		// to_buy is clicked only once it is visible.
		waitFor(() -> visible(detail, R.id.to_buy));
		ok("mobile/order/firstMarketing", "{'isFirst':'0','seller':''}");
		click(detail, R.id.to_buy);
		Activity form = open(nextStarted(detail));
		// This form also starts at 0, so one add sends objectCount=1.
		click(form, R.id.add);
		ok("mobile/order", "{'orderId':'503'}");
		assertSent("/mobile/order ", "objectId=51 objectCount=1", () -> click(form, R.id.btn_submit));
		ok("mobile/order/payOrder", "{'objectPrice':'120','objectCount':'1'}");
		Activity a = open(started(nextStarted(form), PayConfirmFragment.class, "orderId", "503", "async", "3"));
		shows(a, R.id.tv_all_price, "120.00");

		// Without payNext the payment is logged as unpaid and the failure screen opens, leaving
		// confirmation and the form open for a retry.
		click(a, R.id.submit);
		assertEquals("order 503 amount 120.00 unpaid", lastPayment());
		started(nextStarted(a), PayFailedFragment.class);
		assertFalse(a.isFinishing() || form.isFinishing());

		// The retry succeeds and finishes both screens.
		PayService.payNext();
		click(a, R.id.submit);
		started(nextStarted(a), PaySuccessFragment.class);
		assertTrue(a.isFinishing() && form.isFinishing());
	}

	@Test
	public void orderToPayOnArrivalIsConfirmedWithoutPayment() {
		ok("mobile/order/payOrder", "{'objectPrice':'12.5','objectCount':'3'}");
		Activity a = open(screen(PayFreeFragment.class, "orderId", "41", "async", "2"));
		// 12.5 × 3 is shown as 37.50.
		shows(a, R.id.tv_all_price, "37.50");
		ok("mobile/order/zeroOrderPay", "{}");
		// Paying on arrival sends zeroOrderPay instead of a payment; the success dialog's OK sets
		// RESULT_OK and finishes the screen.
		assertSent("/mobile/order/zeroOrderPay ", " id=41", () -> click(a, R.id.submit));
		answer("恭喜你,付款成功", "确定");
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	/**
	 * Two items: c1 at 12.5 × 2 and c2 at 10 × 1.
	 */
	private static final String CART = "{'list':[{'id':'c1','discount':'12.5','count':'2','imgData':''},"
			+ "{'id':'c2','discount':'10','count':'1','imgData':''}]}";

	@Test
	public void shoppingCartTotalsTheCheckedItemsAndDeletesThem() {
		ok("mobile/cart/list", CART);
		Activity a = open(fromMy(R.id.rl_my_shopping_cart));
		ListView list = list(a, 2);
		View first = row(list, 0);
		// Checking c1 totals 12.5 × 2 = 25.00 over one line.
		first.findViewById(R.id.cb_is_chose).performClick();
		assertEquals("￥25.00", text(a, R.id.tv_total_price));
		assertEquals("总共1件商品", text(a, R.id.tv_total_count));
		// Adding on the checked row raises c1 to 3, so 37.50.
		first.findViewById(R.id.btn_add).performClick();
		assertEquals("￥37.50", text(a, R.id.tv_total_price));
		// the checked row's view, reused for the unchecked one, shows it unchecked
		View reused = list.getAdapter().getView(1 + list.getHeaderViewsCount(), first, list);
		assertFalse(((CompoundButton) reused.findViewById(R.id.cb_is_chose)).isChecked());

		// The delete request goes out only on the dialog's positive answer.
		click(a, R.id.popup_btn1);
		ok("mobile/cart/del", "{}");
		// Ids are joined with '@', which follows c1 even when it is the only one checked.
		assertSent("/mobile/cart/del ", " id=c1@", OrderJobsTest::positive);
		toast("删除成功！");
		assertEquals("￥0.00", text(a, R.id.tv_total_price));
		ok("mobile/cart/list", "{'list':[]}");
		Activity empty = open(fromMy(R.id.rl_my_shopping_cart));
		shows(empty, R.id.loadfailed_msg, "购物车还是空的哦~");
		// An empty cart hides the bottom bar.
		assertFalse(visible(empty, R.id.rl_bottom));
	}

	@Test
	public void cartTabChangesCountsAndDeletesTheSelectedItems() {
		ok("mobile/cart/list", CART);
		Activity a = open(screen(CartFragment.class));
		ListView list = list(a, 2);
		// This tab totals every row without checking any: 12.5 × 2 + 10 × 1 = 35.0, with one
		// decimal.
		shows(a, R.id.tv_order_total, "35.0");
		// c2 up to 2 adds 10, giving 45.0; c1 down to 1 then takes 12.5, giving 32.5.
		row(list, 1).findViewById(R.id.iv_add).performClick();
		assertEquals("45.0", text(a, R.id.tv_order_total));
		row(list, 0).findViewById(R.id.iv_reduce).performClick();
		assertEquals("32.5", text(a, R.id.tv_order_total));

		// The first tap enters edit mode; the second, with both rows selected, asks to delete
		// them.
		click(a, R.id.btn_right_1);
		row(list, 0).findViewById(R.id.cb_selected).performClick();
		row(list, 1).findViewById(R.id.cb_selected).performClick();
		click(a, R.id.btn_right_1);
		ok("mobile/cart/del", "{}");
		assertSent("/mobile/cart/del ", " id=c1@c2", OrderJobsTest::positive);
		// After deletion the list is empty, the total 0.0 and the button back on its edit label.
		list(a, 0);
		assertEquals("0.0", text(a, R.id.tv_order_total));
		assertEquals("编辑", text(a, R.id.btn_right_1));
	}

	@Test
	public void couponBagListsTheCouponsAndShowsOneInDetail() {
		// nextPage 2 adds a load-more row; page 2's reply ends paging with nextPage 0.
		ok("mobile/coupon", "{'nextPage':2,'list':[{'id':'c0','cash':'5'}]}");
		Activity a = open(fromMy(R.id.rl_my_coupon));
		ListView list = list(a, 1);
		ok("mobile/coupon", "{'nextPage':0,'list':[{'id':'c1','couponTypeName':'现金券','cash':'20','couponCode':'Q1'}]}");
		View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertSent("/mobile/coupon ", "page=2", () -> byText(more, "查看更多").performClick());
		View coupon = row(list(a, 2), 1);
		assertEquals("¥20", text(coupon, R.id.tv_coupon_cash));
		coupon.findViewById(R.id.rl_coupon_jump_detil).performClick();
		// The coupon detail is a plain activity built from the intent the row started; it shows
		// couponCode.
		Activity detail = Robolectric.buildActivity(CouponDetilActivity.class, nextStarted(a)).setup().get();
		assertEquals("优惠券码:Q1", text(detail, R.id.tv_coupon_numb));

		ok("mobile/coupon", "{'list':[]}");
		shows(open(fromMy(R.id.rl_my_coupon)), R.id.loadfailed_msg, "您还没有优惠券哦...");
	}

	@Test
	public void redPacketsAreTakenAndTheHistoryShowsTheirState() {
		ok("mobile/redPacket", "{'list':[{'id':'p1','status':'1'}]}");
		// The list asks with condition=0, the history with condition=1.
		Activity a = open(fromMy(R.id.rl_my_packet), "/mobile/redPacket ", "page=1 condition=0");
		assertEquals("5个", text(a, R.id.my_red_code_all));
		ListView list = list(a, 1);
		ok("mobile/redPacket/getRedPacket", "{'redCount':8}");
		// Taking p1 replaces the count with the reply's redCount 8 and empties the list.
		assertSent("/mobile/redPacket/getRedPacket ", " id=p1", () -> row(list, 0).findViewById(R.id.btn_get).performClick());
		toast("提取成功！");
		assertEquals("8", text(a, R.id.my_red_code_all));
		list(a, 0);

		click(a, R.id.to_my_red_packet_hostory);
		Activity history = open(nextStarted(a), "/mobile/redPacket ", "page=1 condition=1");
		// A status 1 packet is shown as taken in the history.
		assertEquals("已领取", text(row(list(history, 1), 0), R.id.btn_get_already));
	}

	@Test
	public void redPacketCashIsAskedWithAmountPasswordAndCode() {
		ok("mobile/redPacket", "{'list':[]}");
		Activity packets = open(fromMy(R.id.rl_my_packet));
		click(packets, R.id.to_page);
		// Kept so the cash screen's result can be handed back to the packet screen.
		Intent intent = shadowOf(packets).getNextStartedActivity();
		ok("mobile/redPacket/getCash", "{'cardNo':'alice@pay','phone':'13800000000','bankId':'2','bankName':'支付宝'}");
		Activity a = open(intent);
		shows(a, R.id.tv_alipay_account, "alice@pay");
		click(a, R.id.btn_submit);
		// The amount is checked first, then the SMS code once amount and password are typed.
		toast("请输入提现金额");
		type(a, R.id.et_get_number, "3");
		type(a, R.id.et_pay_password, "123456");
		click(a, R.id.btn_submit);
		toast("请输入短信验证码");
		ok("mobile/default/getVerifyCode", "{}");
		// The code request uses codeType=3 and the phone of the user from login.
		assertSent("/mobile/default/getVerifyCode ", "phone=13800000000 codeType=3", () -> click(a, R.id.btn_get_code));
		toast("验证码已经发送，请您查收");
		type(a, R.id.et_phone_code, "4321");
		ok("mobile/redPacket/cash", "{'redCount':'2'}");
		// The password is sent hashed with Md5.toMd5; card number, bank id and bank name come from
		// the getCash reply.
		assertSent("/mobile/redPacket/cash ", "amount=3 cardNo=alice@pay bankId=2 payPassWord=" + Md5.toMd5("123456")
				+ " verifyCode=4321 bankName=支付宝", () -> click(a, R.id.btn_submit));
		assertTrue(a.isFinishing());
		// The reply's redCount 2 comes back in the result and replaces the shown count.
		shadowOf(packets).receiveResult(intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertEquals("2", text(packets, R.id.my_red_code_all));
	}

	@Test
	public void wineIsShownAndGivenToAFriend() {
		ok("mobile/default/wine", "{'currentPage':1,'list':[{'id':'w1','objectName':'芝华士','getNo':'G1'}]}");
		// The wine list asks for status=1; a row shows the name and its detail shows getNo.
		Activity a = open(fromMy(R.id.rl_my_wine), "/mobile/default/wine ", "status=1 page=1");
		ListView list = list(a, 1);
		assertEquals("酒水名称：芝华士", text(row(list, 0), R.id.tv_wine_name));
		clickItem(list, 0);
		assertEquals("领取凭证：G1", text(open(shadowOf(a).getNextStartedActivity()), R.id.tv_wine_code));

		click(a, R.id.to_page);
		assertTrue(visible(a, R.id.ll_select_wine));
		click(a, R.id.ll_select_wine);
		Intent select = shadowOf(a).getNextStartedActivity();
		ok("mobile/friend/friendList", "{'list':[{'friendId':'f1','friendName':'Bo'}]}");
		// The friend picker asks for tp=2, and confirming with no friend chosen is refused.
		Activity friends = open(select, "/mobile/friend/friendList ", "tp=2 page=1");
		click(friends, R.id.to_page);
		toast("请选择好友");
		clickItem(list(friends, 1), 0);
		click(friends, R.id.to_page);
		// The chosen friend's name comes back through the result.
		shadowOf(a).receiveResult(select, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
		assertEquals("Bo", text(a, R.id.tv_wine_give));
		click(a, R.id.to_page);
		// Giving with no wine selected is refused; once w1 is selected it sends depId=w1 fid=f1
		// and hides the bar.
		toast("请选择存酒券！");
		clickItem(list, 0);
		ok("mobile/default/ToPassFriend", "{}");
		assertSent("/mobile/default/ToPassFriend ", "depId=w1 fid=f1", () -> click(a, R.id.to_page));
		waitFor(() -> !visible(a, R.id.ll_select_wine));
	}
}
