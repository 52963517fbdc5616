/*
 * Exercises the signed-in user's trends, favourites and recommendations, and the find tab, through
 * real activities and fragments under Robolectric. Server replies are set with Backend.ok or
 * Backend.reply, and sent requests are read back from Backend.requests. Each test starts as user 7
 * with token tk (logIn) and sets its replies before building the screen that asks for them. Before
 * an action it counts the matching requests and then waits for a count above that mark, so
 * requests from earlier screens never satisfy a check. Rows are reached through list adapters,
 * dialogs through ShadowDialog and toasts through ShadowToast, and asynchronous outcomes are
 * polled with Backend.waitFor.
 */
package com.brabevia.mimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brabevia.mimi.fragment.FindActListFragmentNew;
import com.brabevia.mimi.fragment.FindCircleFragment;
import com.brabevia.mimi.fragment.FindPeopleFragment;
import com.brabevia.mimi.fragment.FindStoreFragment;
import com.brabevia.mimi.fragment.MyCollectionComboFragment;
import com.brabevia.mimi.fragment.MyCollectionProductFragment;
import com.brabevia.mimi.fragment.MyCollectionStoreFragment;
import com.brabevia.mimi.fragment.MyRecommendProductFragment;
import com.brabevia.mimi.fragment.MyRecommendStoreFragment;
import com.brabevia.mimi.fragment.MyTrendsCreateFragment;
import com.brabevia.mimi.fragment.StoreDetailFragmentNew;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.picbrowser.ImagePagerActivity;
import com.brabevia.mimi.ui.FindActivity;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.ui.IndexActivity;
import com.brabevia.mimi.ui.MainActivity;
import com.brabevia.mimi.ui.MyActivity;
import com.brabevia.mimi.ui.MyCollectionActivity;
import com.brabevia.mimi.ui.MyRecommendActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TrendsJobsTest extends Backend {

	/**
	 * Reply-user JSON spliced into trend replies and praise lists. ME carries the id 7 set in
	 * logIn, so a trend listing ME among praiseUsers counts as already praised by the signed-in
	 * user.
	 */
	private static final String BOB = "{\"id\":\"8\",\"nickname\":\"Bob\"}";
	private static final String ME = "{\"id\":\"7\",\"nickname\":\"Mimi\"}";

	/**
	 * Runs before each test: puts user 7, token tk and respCode 1 on the application. Screens
	 * therefore open as that user, and the token shows up as token=tk in requests.
	 */
	@Before
	public void logIn() {
		UserModel me = new UserModel();
		me.setUserId("7");
		me.setNickname("Mimi");
		me.setSex("1");
		me.setIsMarketer("0");
		me.setHeadShot("");
		MiMiApplication app = MiMiApplication.getInstance();
		app.setUser(me);
		app.setToken("tk");
		app.setRespCode("1");
	}

	/** A dynamicList page of the given owner holding one trend. */
	private static void trends(String owner, String praisers) {
		// Trend d1 has two pictures, a top-level reply 11 from Bob, and reply 12 from ME answering
		// reply 11 (replyId 11, repliedUser Bob). praisers is spliced raw into the array: "" means
		// no praise and BOB+","+ME means two. nextPage is 0, unlike the first page in
		// moreTrendsLoadBelowTheFirstPage.
		Backend.ok("mobile/dynamic/dynamicList", "{\"currentPage\":1,\"nextPage\":0,\"user\":" + owner + ",\"list\":["
				+ "{\"id\":\"d1\",\"content\":\"Night out\",\"time\":\"10:00\",\"imgUrls\":[\"http://img.example/a.png\",\"http://img.example/b.png\"],"
				+ "\"replies\":[{\"id\":\"11\",\"replyId\":\"0\",\"content\":\"Nice\",\"time\":\"t\",\"replyUser\":" + BOB + "},"
				+ "{\"id\":\"12\",\"replyId\":\"11\",\"content\":\"Thanks \",\"time\":\"t\",\"replyUser\":" + ME + ",\"repliedUser\":" + BOB + "}],"
				+ "\"praiseUsers\":[" + praisers + "]}]}");
	}

	/** My trends, opened from the "my" tab, with their list loaded. */
	private static FragmentContainerActivity openMyTrends() {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		// Tapping rl_my_trend starts the trends screen; its recorded intent is then built and held
		// until one row is shown.
		my.findViewById(R.id.rl_my_trend).performClick();
		return showList(Backend.nextStarted(my), 1);
	}

	/**
	 * Builds the container for intent and waits until its list holds exactly rows data rows.
	 * Because rows() gives -1 before an adapter is set, a wait for 0 rows ends only once the list
	 * is loaded empty.
	 */
	private static FragmentContainerActivity showList(Intent intent, int rows) {
		FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
		waitForRows(listIn(activity), rows);
		return activity;
	}

	private static ListView listIn(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/** The number of data rows (without the list's header and footer). */
	private static int rows(ListView list) {
		// Example: an adapter of 3 items with one header and one footer gives 1.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static ListView waitForRows(final ListView list, final int rows) {
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == rows;
			}
		});
		return list;
	}

	private static View row(ListView list, int index) {
		// Adapter positions include the header views, so data index 0 is shifted past them. A
		// fresh view is built with no convertView.
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	/** Waits until the backend has logged more than before requests holding part; returns the last. */
	private static String request(final String part, final int before) {
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Backend.requests(part).size() > before;
			}
		});
		// The list is read again after the wait, and its last entry is the newest matching line,
		// even when more than one request arrived meanwhile.
		List<String> found = Backend.requests(part);
		return found.get(found.size() - 1);
	}

	/**
	 * Called before an action so that request(part, count) afterwards waits only for requests sent
	 * by that action.
	 */
	private static int count(String part) {
		return Backend.requests(part).size();
	}

	/**
	 * Depth-first search for the first TextView whose whole text equals text; returns null when
	 * there is none. Buttons qualify, since Button extends TextView.
	 */
	private static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the button of the latest dialog that carries the given text. */
	private static void confirm(String button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// If no view in the latest dialog has this text, withText returns null and the click
		// throws a NullPointerException, failing the test.
		withText(dialog.getWindow().getDecorView(), button).performClick();
	}

	private static void waitForToast(final String text) {
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void waitForDialog(final String title) {
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Passes only while the latest dialog is showing and holds title somewhere in its
				// view tree.
				return d != null && d.isShowing() && withText(d.getWindow().getDecorView(), title) != null;
			}
		});
	}

	@Test
	public void myTrendsShowEachPostWithItsRepliesAndPraise() {
		int before = count("dynamic/dynamicList");
		trends(ME, BOB);
		FragmentContainerActivity trends = openMyTrends();

		String sent = request("dynamic/dynamicList", before);
		// The log writes form fields as " name=value" in the order sent. So "id= page=1 token=tk"
		// means an empty id, then page 1, then the token from logIn.
		assertTrue(sent, sent.contains("id= page=1 token=tk"));
		assertEquals("我的动态", text(trends.findViewById(R.id.title_bar), R.id.title));
		View row = row(listIn(trends), 0);
		assertEquals("Mimi", text(row, R.id.tv_nickname));
		assertEquals("Night out", text(row, R.id.tv_content));
		// BOB is the only praiser, so the count is 1.
		assertEquals("1", text(row, R.id.tv_zan_count));
		// The delete control is shown because the trend's owner is ME, the signed-in user.
		assertEquals(View.VISIBLE, row.findViewById(R.id.del).getVisibility());
		ListView replies = (ListView) row.findViewById(R.id.trends_listView);
		// Reply 11 has no replied user and shows as name：content.
		assertEquals("Bob：Nice", text(replies.getAdapter().getView(0, null, replies), R.id.tv_comment_content));
		// Reply 12 answers Bob and is shown with the 回复 form; the trailing space of "Thanks " is
		// not in the shown text.
		assertEquals("Mimi 回复 Bob：Thanks", text(replies.getAdapter().getView(1, null, replies), R.id.tv_comment_content));
		// One grid cell for each of the trend's two imgUrls.
		assertEquals(2, ((AdapterView<?>) row.findViewById(R.id.gridView)).getAdapter().getCount());
	}

	@Test
	public void anotherUsersTrendsHaveHisTitleAndNoPublishOrDelete() {
		// An empty page for Bob, so the screen shows its empty message.
		Backend.ok("mobile/dynamic/dynamicList", "{\"currentPage\":1,\"nextPage\":0,\"user\":" + BOB + ",\"list\":[]}");
		int before = count("dynamic/dynamicList");
		// as PersonDetailFragment opens them
		Intent intent = new Intent(MiMiApplication.getInstance(), FragmentContainerActivity.class);
		intent.putExtra("FRAGMENT_CLASS_NAME", "com.brabevia.mimi.fragment.MyTrendsFragment");
		intent.putExtra("nickName", "Bob");
		intent.putExtra("id", "8");
		// rows 0: the wait ends once the adapter is set with no data row.
		FragmentContainerActivity trends = showList(intent, 0);

		// The id extra 8 is sent, whereas the user's own trends send an empty id.
		assertTrue(request("dynamic/dynamicList", before).contains("id=8 page=1"));
		View bar = trends.findViewById(R.id.title_bar);
		assertEquals("Bob的动态", text(bar, R.id.title));
		// to_page, which opens the trend editor on the user's own screen, is hidden for another
		// user.
		assertEquals(View.GONE, bar.findViewById(R.id.to_page).getVisibility());
		assertEquals("这家伙太懒，什么也没有留下~", text(trends.getWindow().getDecorView(), R.id.loadfailed_msg));

		// A known name is set so the final check can see whether loading Bob's trends replaced it.
		MiMiApplication.getInstance().getUser_2().setUserName("mimi7");
		trends(BOB, "");
		// A second screen for the same intent, now holding one trend owned by Bob.
		FragmentContainerActivity withPosts = showList(intent, 1);
		// Bob's trend offers no delete control to user 7.
		assertEquals(View.GONE, row(listIn(withPosts), 0).findViewById(R.id.del).getVisibility());
		// his posts leave the signed-in user's name as it was
		assertEquals("mimi7", MiMiApplication.getInstance().getUser_2().getUserName());
	}

	@Test
	public void commentingATrendOrAReplySendsItAndReloads() {
		trends(ME, "");
		Backend.ok("mobile/dynamic/dynamicReply", "{}");
		FragmentContainerActivity trends = openMyTrends();
		// Counted after the screen has loaded, so the waits below match only requests caused by
		// the taps.
		int lists = count("dynamic/dynamicList");
		int sent = count("dynamic/dynamicReply");
		EditText input = (EditText) trends.findViewById(R.id.et_comment_input);

		View row = row(listIn(trends), 0);
		// The row's comment icon targets the trend itself, which is sent as replyId=0.
		row.findViewById(R.id.iv_trends_comment).performClick();
		input.setText("Great");
		trends.findViewById(R.id.iv_send_comment).performClick();
		assertTrue(request("dynamic/dynamicReply", sent).contains("dynamicId=d1 content=Great replyId=0"));
		// After a successful reply the list is requested again; waiting for that request comes
		// before checking the cleared input.
		request("dynamic/dynamicList", lists);
		assertEquals("", input.getText().toString());

		ListView replies = (ListView) row.findViewById(R.id.trends_listView);
		// Tapping reply 11, at position 0, makes the next comment answer it, so replyId=11 is
		// sent.
		replies.performItemClick(null, 0, 0);
		input.setText("Me too");
		trends.findViewById(R.id.iv_send_comment).performClick();
		// sent + 1 skips the first reply request already matched above.
		assertTrue(request("dynamic/dynamicReply", sent + 1).contains("dynamicId=d1 content=Me too replyId=11"));
	}

	@Test
	public void aRefusedCommentShowsTheMessageAndKeepsTheText() {
		trends(ME, "");
		// A reply with respCode 0 and a respMsg; the test expects respMsg to be shown as a toast.
		Backend.reply("mobile/dynamic/dynamicReply", "{\"respCode\":\"0\",\"respMsg\":\"评论失败\"}");
		FragmentContainerActivity trends = openMyTrends();
		int lists = count("dynamic/dynamicList");

		row(listIn(trends), 0).findViewById(R.id.iv_trends_comment).performClick();
		((EditText) trends.findViewById(R.id.et_comment_input)).setText("Great");
		trends.findViewById(R.id.iv_send_comment).performClick();
		waitForToast("评论失败");
		// The typed comment stays in the input after a refusal.
		assertEquals("Great", text(trends.getWindow().getDecorView(), R.id.et_comment_input));
		// A refused comment triggers no reload, so the list request count is unchanged.
		assertEquals(lists, count("dynamic/dynamicList"));
	}

	@Test
	public void praiseTogglesByWhetherTheUserAlreadyPraised() {
		Backend.ok("mobile/dynamic/dynamicPraise", "{}");
		Backend.ok("mobile/dynamic/unDynamicPraise", "{}");
		trends(ME, BOB);
		FragmentContainerActivity trends = openMyTrends();
		int praises = count("dynamic/dynamicPraise");
		int unpraises = count("dynamic/unDynamicPraise");
		// With only BOB among the praisers, the tap praises.
		row(listIn(trends), 0).findViewById(R.id.iv_trends_zan).performClick();
		assertTrue(request("dynamic/dynamicPraise", praises).contains("dynamicId=d1"));

		// ME is now among the praisers, so the same tap on the fresh screen must unpraise instead.
		trends(ME, BOB + "," + ME);
		trends = openMyTrends();
		View row = row(listIn(trends), 0);
		assertEquals("2", text(row, R.id.tv_zan_count));
		row.findViewById(R.id.iv_trends_zan).performClick();
		assertTrue(request("dynamic/unDynamicPraise", unpraises).contains("dynamicId=d1"));
		// Only the praise from the first screen was sent; the second tap added none.
		assertEquals(praises + 1, count("dynamic/dynamicPraise"));
	}

	@Test
	public void deletingATrendAsksFirstThenRemovesIt() {
		trends(ME, "");
		Backend.ok("mobile/dynamic/delDynamic", "{}");
		FragmentContainerActivity trends = openMyTrends();
		int deletes = count("dynamic/delDynamic");
		// The empty list reply is set before the tap, because the reload follows the confirmed
		// delete.
		Backend.ok("mobile/dynamic/dynamicList", "{\"currentPage\":1,\"nextPage\":0,\"user\":" + ME + ",\"list\":[]}");

		row(listIn(trends), 0).findViewById(R.id.del).performClick();
		// The delete first asks in a dialog, and 是的 is its confirming button.
		confirm("是的");
		assertTrue(request("dynamic/delDynamic", deletes).contains("id=d1"));
		// The delete is done only once the success dialog shows; the reloaded empty list follows
		// it.
		waitForDialog("删除成功！");
		final TextView empty = (TextView) trends.findViewById(R.id.loadfailed_msg);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "这家伙太懒，什么也没有留下~".equals(empty.getText().toString());
			}
		});
		assertEquals(0, rows(listIn(trends)));
	}

	@Test
	public void moreTrendsLoadBelowTheFirstPage() {
		// nextPage 2 makes the list offer a further page.
		Backend.ok("mobile/dynamic/dynamicList", "{\"currentPage\":1,\"nextPage\":2,\"user\":" + ME + ",\"list\":[{\"id\":\"d1\",\"content\":\"First\"}]}");
		FragmentContainerActivity trends = openMyTrends();
		int lists = count("dynamic/dynamicList");
		Backend.ok("mobile/dynamic/dynamicList", "{\"currentPage\":2,\"nextPage\":0,\"user\":" + ME + ",\"list\":[{\"id\":\"d2\",\"content\":\"Second\"}]}");
		ListView list = listIn(trends);
		// The last adapter position is the footer holding the 查看更多 button.
		View more = withText(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), "查看更多");
		more.performClick();

		// The tap asks for page=2; its reply has nextPage 0.
		assertTrue(request("dynamic/dynamicList", lists).contains("page=2"));
		waitForRows(list, 2);
		assertEquals("First", text(row(listIn(trends), 0), R.id.tv_content));
		assertEquals("Second", text(row(listIn(trends), 1), R.id.tv_content));
		// With no page after 2, the more button is hidden.
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void tappingATrendPictureBrowsesItsPictures() {
		trends(ME, "");
		FragmentContainerActivity trends = openMyTrends();
		AdapterView<?> grid = (AdapterView<?>) row(listIn(trends), 0).findViewById(R.id.gridView);
		// Position 1 is the second picture, b.png.
		grid.performItemClick(null, 1, 1);

		Intent browse = Backend.nextStarted(trends);
		// Counted before the browser is built, so the final wait matches only a load made by the
		// browser.
		int loads = count("GET http://img.example/b.png");
		assertEquals(ImagePagerActivity.class.getName(), browse.getComponent().getClassName());
		ImagePagerActivity browser = Robolectric.buildActivity(ImagePagerActivity.class, browse).setup().get();
		// The ViewPager is the only view the browser puts in android.R.id.content.
		ViewPager pager = (ViewPager) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());
		// The pager opens on the tapped picture, index 1 of 2.
		assertEquals(1, pager.getCurrentItem());
		// Both pages exist as views: the current one and its only neighbour.
		assertEquals(2, pager.getChildCount());
		request("GET http://img.example/b.png", loads);
	}

	/** Taps "add image" and the given way (0 camera, 1 album); returns the intent that asks for the picture. */
	private static Intent choosePicture(Activity create, int way) {
		create.findViewById(R.id.btn_add_image).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, way, way);
		// The picker or camera activity is only recorded; its intent is needed later to deliver
		// the result back.
		return shadowOf(create).getNextStartedActivity();
	}

	/**
	 * Writes a real 40x30 PNG at path, so the result handed to the editor points at a decodable
	 * image.
	 */
	private static File picture(String path) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return new File(path);
	}

	@Test
	public void publishingATrendUploadsItsPicturesAndReloadsTheList() throws Exception {
		trends(ME, "");
		Backend.ok("mobile/upload/ImgBase64", "{\"imgKey\":\"k1\"}");
		Backend.ok("mobile/dynamic/index", "{}");
		FragmentContainerActivity trends = openMyTrends();
		int uploads = count("upload/ImgBase64");
		int posts = count("dynamic/index");
		// to_page opens the editor in a new FragmentContainerActivity, started for a result.
		trends.findViewById(R.id.to_page).performClick();
		Intent next = Backend.nextStarted(trends);
		FragmentContainerActivity create = Robolectric.buildActivity(FragmentContainerActivity.class, next).setup().get();

		// Submitting with no text is refused with a toast and sends no post.
		create.findViewById(R.id.btn_submit).performClick();
		assertEquals("请填写动态内容", ShadowToast.getTextOfLatestToast());
		assertEquals(posts, count("dynamic/index"));

		Intent pick = choosePicture(create, 1);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = picture(new File(create.getCacheDir(), "p.png").getPath());
		// The album result carries the photo as a file URI in its data.
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertTrue(request("upload/ImgBase64", uploads).contains("image="));
		final View image = create.findViewById(R.id.iv_image01);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return image.getVisibility() == View.VISIBLE;
			}
		});

		((EditText) create.findViewById(R.id.et_trend)).setText("Hello");
		int lists = count("dynamic/dynamicList");
		create.findViewById(R.id.btn_submit).performClick();
		// imgValue carries the key k1 from the upload reply, followed by @.
		assertTrue(request("dynamic/index", posts).contains("content=Hello imgValue=k1@"));
		waitForToast("动态发布成功！");
		assertTrue(create.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

		// The editor's result is delivered to the trends screen by hand with the same intent. The
		// reload then sends id=0, whereas the first load sent an empty id.
		shadowOf(trends).receiveResult(next, Activity.RESULT_OK, null);
		assertTrue(request("dynamic/dynamicList", lists).contains("id=0 page=1"));
	}

	@Test
	public void aRefusedPictureOrPostIsToldAndTheScreenStays() throws Exception {
		Backend.reply("mobile/upload/ImgBase64", "{\"respCode\":\"0\",\"respMsg\":\"图片太大\"}");
		Backend.reply("mobile/dynamic/index", "{\"respCode\":\"0\",\"respMsg\":\"发布失败\"}");
		int uploads = count("upload/ImgBase64");
		int posts = count("dynamic/index");
		// The editor is opened directly, without the trends screen.
		FragmentContainerActivity create = Robolectric.buildActivity(FragmentContainerActivity.class,
				FragmentContainerActivity.getFragmentContainerActivityIntent(MiMiApplication.getInstance(), MyTrendsCreateFragment.class)).setup().get();

		Intent camera = choosePicture(create, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is not run, so the test writes the picture itself at the EXTRA_OUTPUT path
		// the editor asked for.
		picture(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
		// Main-looper tasks due within 1.5 seconds run before the upload is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(request("upload/ImgBase64", uploads).contains("image="));
		waitForToast("加载失败！");
		// After the refused upload no image is shown.
		assertEquals(View.GONE, create.findViewById(R.id.iv_image01).getVisibility());

		((EditText) create.findViewById(R.id.et_trend)).setText("Hello");
		create.findViewById(R.id.btn_submit).performClick();
		// With no image uploaded, imgValue is empty. The space after it shows another field
		// follows in the log line.
		assertTrue(request("dynamic/index", posts).contains("content=Hello imgValue= "));
		waitForToast("发布失败");
		// A refused post leaves the editor open.
		assertFalse(create.isFinishing());
	}

	/**
	 * Finds the attached fragment of class tab and waits for its list to reach rows rows; throws
	 * AssertionError when no such fragment is attached.
	 */
	private static ListView listOf(FragmentActivity activity, Class<?> tab, int rows) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(f)) {
				return waitForRows((ListView) f.getView().findViewById(android.R.id.list), rows);
			}
		}
		throw new AssertionError(tab + " not shown");
	}

	private static void longPressAndConfirm(ListView list) {
		// The long-click listener is called directly, with the same position and id 1 the tap in
		// opensStoreThenDeletes uses for the first row.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		confirm("是的");
	}

	/** A tap on the first row opens that store; a confirmed long press sends the delete and the row goes. */
	private static void opensStoreThenDeletes(ListView stores, String store, String delete, String sent) {
		stores.performItemClick(null, 1, 1);
		// The list's context is the hosting activity, which recorded the detail intent.
		Intent detail = Backend.nextStarted((Activity) stores.getContext());
		assertEquals(StoreDetailFragmentNew.class.getName(), detail.getStringExtra("FRAGMENT_CLASS_NAME"));
		assertEquals(store, detail.getStringExtra("id"));
		int deletes = count(delete);
		longPressAndConfirm(stores);
		assertTrue(request(delete, deletes).contains(sent));
		waitForDialog("删除成功！");
		assertEquals(0, rows(stores));
	}

	@Test
	public void collectionsListEachKindAndRemoveOnConfirmedLongPress() {
		// One item carries a store, combo and product name, so the same reply fills every kind's
		// tab.
		Backend.ok("mobile/collect/collectList", "{\"currentPage\":1,\"nextPage\":0,\"list\":[{\"id\":\"s1\",\"collectionId\":\"c1\","
				+ "\"storeName\":\"Star KTV\",\"comboName\":\"Party set\",\"productName\":\"Whisky\"}]}");
		Backend.ok("mobile/collect/DeleteCollect", "{}");
		int lists = count("collect/collectList");
		MyCollectionActivity collection = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();

		ListView stores = listOf(collection, MyCollectionStoreFragment.class, 1);
		assertEquals("Star KTV", text(row(stores, 0), R.id.tv_title));
		assertEquals("Party set", text(row(listOf(collection, MyCollectionComboFragment.class, 1), 0), R.id.tv_title));
		((ViewPager) collection.findViewById(R.id.view_pager)).setCurrentItem(2);
		assertEquals("Whisky", text(row(listOf(collection, MyCollectionProductFragment.class, 1), 0), R.id.tv_title));
		// The three list requests after the mark are joined into one string; each kind tp=1, 2, 3
		// must appear with page 1, in any order. The trailing space rules out page=10 and the
		// like.
		String sent = Backend.requests("collect/collectList").subList(lists, lists + 3).toString();
		assertTrue(sent, sent.contains("tp=1 page=1 ") && sent.contains("tp=2 page=1 ") && sent.contains("tp=3 page=1 "));

		opensStoreThenDeletes(stores, "s1", "collect/DeleteCollect", "collectId=c1");
	}

	@Test
	public void aRefusedRemovalKeepsTheFavouriteAndSaysWhy() {
		Backend.ok("mobile/collect/collectList", "{\"currentPage\":1,\"nextPage\":0,\"list\":[{\"id\":\"s1\",\"collectionId\":\"c1\",\"storeName\":\"Star KTV\"}]}");
		Backend.reply("mobile/collect/DeleteCollect", "{\"respCode\":\"0\",\"respMsg\":\"删除失败\"}");
		MyCollectionActivity collection = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		ListView stores = listOf(collection, MyCollectionStoreFragment.class, 1);
		longPressAndConfirm(stores);
		waitForToast("删除失败");
		// The refused removal leaves the row in place.
		assertEquals("Star KTV", text(row(stores, 0), R.id.tv_title));
	}

	@Test
	public void emptyCollectionsSayThereIsNothingYet() {
		Backend.ok("mobile/collect/collectList", "{\"currentPage\":1,\"nextPage\":0,\"list\":[]}");
		MyCollectionActivity collection = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		ListView stores = listOf(collection, MyCollectionStoreFragment.class, 0);
		// The empty message sits beside the list in the same parent.
		View page = (View) stores.getParent();
		assertEquals("暂时还没有收藏的店铺哦~", text(page, R.id.loadfailed_msg));
		assertEquals(View.GONE, stores.getVisibility());
	}

	/** The recommendations of a user, opened as PersonDetailFragment and CircleDetailFragment open them. */
	private static MyRecommendActivity recommendationsOf(String userId) {
		// recordId s9 is the store the row opens, and id rc1 is what the delete sends.
		Backend.ok("mobile/mine/userRecommendList", "{\"currentPage\":1,\"nextPage\":0,\"list\":[{\"id\":\"rc1\",\"recordId\":\"s9\","
				+ "\"recordName\":\"Star KTV\",\"imgUrl\":\"\",\"price\":\"88\"}]}");
		Intent intent = new Intent(MiMiApplication.getInstance(), MyRecommendActivity.class);
		intent.putExtra("userId", userId);
		return Robolectric.buildActivity(MyRecommendActivity.class, intent).setup().get();
	}

	@Test
	public void myRecommendationsListEachKindOpenAndDelete() {
		Backend.ok("mobile/mine/delRecommend", "{}");
		int lists = count("mine/userRecommendList");
		// User 7 is the signed-in user, so these recommendations can be deleted.
		MyRecommendActivity recommend = recommendationsOf("7");

		ListView stores = listOf(recommend, MyRecommendStoreFragment.class, 1);
		View row = row(stores, 0);
		assertEquals("Star KTV", text(row, R.id.tv_title));
		// The store tab hides the price.
		assertEquals(View.GONE, row.findViewById(R.id.tv_price).getVisibility());
		// The product tab shows the same reply's price 88 with a ￥ sign.
		assertEquals("￥88", text(row(listOf(recommend, MyRecommendProductFragment.class, 1), 0), R.id.tv_price));
		String sent = Backend.requests("mine/userRecommendList").subList(lists, lists + 2).toString();
		// One request per tab: saleType 2 for stores and 1 for products, each with the intent's
		// userId.
		assertTrue(sent, sent.contains("userId=7 page=1 saleType=2") && sent.contains("userId=7 page=1 saleType=1"));

		opensStoreThenDeletes(stores, "s9", "mine/delRecommend", "id=rc1");
	}

	@Test
	public void someoneElsesRecommendationsCannotBeDeleted() {
		MyRecommendActivity recommend = recommendationsOf("8");
		// For user 8, not the signed-in 7, the list has no long-click listener, so nothing can be
		// deleted.
		assertNull(listOf(recommend, MyRecommendStoreFragment.class, 1).getOnItemLongClickListener());
	}

	@Test
	public void eachButtonOfTheFindTabOpensItsScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.mv_menu_view)).getChildAt(1).performClick();
		Activity find = main.getLocalActivityManager().getCurrentActivity();
		assertEquals(FindActivity.class, find.getClass());
		assertEquals("发现", text(find.findViewById(R.id.title_bar), R.id.title));
		// buttons[i] must open the screen in screens[i]; both arrays keep the same order.
		int[] buttons = { R.id.to_nearby_store, R.id.to_nearby_act, R.id.to_nearby_people, R.id.to_nearby_group };
		Class<?>[] screens = { FindStoreFragment.class, FindActListFragmentNew.class, FindPeopleFragment.class, FindCircleFragment.class };
		for (int i = 0; i < buttons.length; i++) {
			find.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), Backend.nextStarted(find).getStringExtra("FRAGMENT_CLASS_NAME"));
		}
		// Back from the find tab returns to the home tab, IndexActivity.
		find.onBackPressed();
		assertEquals(IndexActivity.class, main.getLocalActivityManager().getCurrentActivity().getClass());
	}
}
