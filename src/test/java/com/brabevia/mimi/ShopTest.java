/*
 * Drives the app's shop screens end to end under Robolectric: each test queues canned JSON answers
 * on the inherited Backend, opens a screen from the home, find or search tab (or straight through
 * a fragment container intent), waits for the answer to show, then checks the recorded request
 * text and the intent of the next screen started. Helpers at the bottom open screens, fake a
 * logged-in user, wait for list rows and reach into popup windows. Request strings are matched as
 * space-padded "name=value" runs, which is why last() appends a space. A test that logs in must do
 * so before the click that checks it.
 */
package com.brabevia.mimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brabevia.mimi.fragment.BarDetailFragment;
import com.brabevia.mimi.fragment.BaiduMapFragment;
import com.brabevia.mimi.fragment.ComboDetailFragmentNew;
import com.brabevia.mimi.fragment.FreeDeliveryDetailFragmentNew;
import com.brabevia.mimi.fragment.KTVDetailFragment;
import com.brabevia.mimi.fragment.KTVOrderFragment;
import com.brabevia.mimi.fragment.LoginFragment;
import com.brabevia.mimi.fragment.PayProductFragement;
import com.brabevia.mimi.fragment.ProductDetailFragmentNew;
import com.brabevia.mimi.fragment.ProductListFragmentNew;
import com.brabevia.mimi.fragment.SearchFragment;
import com.brabevia.mimi.fragment.StoreActListFragmentNew;
import com.brabevia.mimi.fragment.StoreDetailFragmentNew;
import com.brabevia.mimi.fragment.StoreFreeDeliveryListFragment;
import com.brabevia.mimi.fragment.StoreListFragmentNew;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.ui.FindActivity;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.ui.IndexActivity;
import com.brabevia.mimi.ui.MainActivity;
import com.brabevia.mimi.util.CountTimeDown;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/** Stores, combos, products and free delivery: from the home and find tabs to the pay screens. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest extends Backend {

	private static final String STORES = "{\"nextPage\":2,\"list\":[{\"id\":\"11\",\"storeName\":\"Star KTV\",\"address\":\"1 Road\",\"tel\":\"021-1\",\"lat\":\"31.2\",\"lng\":\"121.4\",\"price\":\"88\"}]}";
	private static final String STORE = "{\"id\":\"11\",\"storeName\":\"Star KTV\",\"address\":\"1 Road\",\"tel\":\"021-1\",\"lat\":\"31.2\",\"lng\":\"121.4\",\"shareLink\":\"http://s/11\",\"storeDesc\":\"Sing\"}";
	private static final String PRODUCTS = "{\"list\":[{\"id\":\"31\",\"productName\":\"Beer set\",\"storeName\":\"Star KTV\",\"discount\":\"99\",\"endTimeStr\":\"2030-01-02 10:00:00\"}]}";

	/**
	 * Clears the static countdown flag after every test, so a countdown started by a free delivery
	 * detail screen does not keep running into the next test.
	 */
	@After
	public void stopCountdowns() {
		CountTimeDown.tickeTime = false;
	}

	@Test
	public void homeKtvButtonListsStoresAndOpensTheKtvDetail() {
		// The list below has one store; the KTV button asks for the first page of storeType 1.
		Backend.ok("mobile/store/storeList", STORES);
		Activity list = fromHome(R.id.home_btn_ktv);

		// One store row means an adapter count of 3, since position 0 is the header and the last
		// position is the footer; position 1 is therefore the first store.
		ListView rows = rows(list, 1);
		assertTrue(last("mobile/store/storeList").contains(" storeType=1 cityId=157 page=1 "));
		assertEquals("KTV", text(list, R.id.title));
		assertEquals("Star KTV", text(rows.getAdapter().getView(1, null, rows), R.id.tv_title));

		// Clicking row 1 opens the KTV detail for that store, with its id passed as the "id"
		// extra.
		rows.performItemClick(null, 1, 0);
		Intent detail = Backend.nextStarted(list);
		assertEquals(KTVDetailFragment.class.getName(), detail.getStringExtra("FRAGMENT_CLASS_NAME"));
		assertEquals("11", detail.getStringExtra("id"));

		// a store type without a screen of its own (4: 足浴洗浴) opens the general store detail
		Activity footBath = open(FragmentContainerActivity.getFragmentContainerActivityIntent(RuntimeEnvironment.getApplication(),
				StoreListFragmentNew.class).putExtra("STORE_TYPE", "4"));
		// The same STORES answer is reused here; only the STORE_TYPE extra of "4" decides which
		// detail fragment the row opens.
		rows(footBath, 1).performItemClick(null, 1, 0);
		assertEquals(StoreDetailFragmentNew.class.getName(), Backend.nextStarted(footBath).getStringExtra("FRAGMENT_CLASS_NAME"));
	}

	@Test
	public void storeListPagesOnAndFiltersByArea() {
		Backend.ok("mobile/store/storeList", STORES);
		Activity list = fromHome(R.id.home_btn_bar);
		ListView rows = rows(list, 1);

		// The canned answer has nextPage 2, so the footer loads a second page with the same
		// filter, and rows(list, 2) then waits for the adapter count to reach 4.
		assertTrue(sends("mobile/store/storeList", () -> loadMore(rows)).contains(" storeType=3 cityId=157 page=2 "));
		rows(list, 2);

		list.findViewById(R.id.area).performClick();
		// Picking the second area in the popup swaps cityId for an areaId, restarts at page 1 and
		// puts the area name on the button.
		assertTrue(sends("mobile/store/storeList", () -> popupList().performItemClick(null, 1, 0)).contains(" storeType=3 areaId=874 page=1 "));
		assertEquals("宝山区", text(list, R.id.area));
		// The area answer replaces the list instead of appending, so the count falls back to one
		// store.
		rows(list, 1);

		rows.performItemClick(null, 1, 0);
		assertEquals(BarDetailFragment.class.getName(), Backend.nextStarted(list).getStringExtra("FRAGMENT_CLASS_NAME"));
	}

	@Test
	public void storeListShowsNoStoresAndTheServersRefusal() {
		Backend.ok("mobile/store/storeList", "{\"list\":[]}");
		Activity list = fromHome(R.id.home_btn_nightclub);
		// An empty list hides the ListView and shows the "finding store" view instead.
		waitFor(() -> list.findViewById(R.id.finding_store).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.findViewById(android.R.id.list).getVisibility());

		// This answer carries respCode 0 with a message; the screen shows the message as a toast
		// and reveals the load-failed view.
		Backend.reply("mobile/store/storeList", "{\"respCode\":\"0\",\"respMsg\":\"城市未开通\"}");
		list.findViewById(R.id.area).performClick();
		popupList().performItemClick(null, 0, 0);
		waitFor(() -> "城市未开通".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, list.findViewById(R.id.loadfailed).getVisibility());
	}

	@Test
	public void ktvDetailShowsTheStoreAndBooksAfterLogin() {
		Backend.ok("mobile/store/storeInfo", STORE);
		Activity detail = detail(KTVDetailFragment.class, "11");
		waitFor(() -> "Star KTV".equals(text(detail, R.id.tv_name)));
		assertTrue(last("mobile/store/storeInfo").contains(" id=11 "));
		assertEquals("021-1", text(detail, R.id.tv_phone));
		detail.findViewById(R.id.iv_banner).performClick();
		// The banner click must not start any screen here.
		assertNull(shadowOf(detail).getNextStartedActivity());

		// Without a user the buy button routes to the login screen first.
		detail.findViewById(R.id.to_buy).performClick();
		assertEquals(LoginFragment.class.getName(), Backend.nextStarted(detail).getStringExtra("FRAGMENT_CLASS_NAME"));

		// After login() the same button opens the KTV order screen with the store id, name and
		// phone copied from the loaded store.
		login();
		detail.findViewById(R.id.to_buy).performClick();
		Intent order = Backend.nextStarted(detail);
		assertEquals(KTVOrderFragment.class.getName(), order.getStringExtra("FRAGMENT_CLASS_NAME"));
		assertEquals("11", order.getStringExtra("storeId"));
		assertEquals("Star KTV", order.getStringExtra("storeName"));
		assertEquals("021-1", order.getStringExtra("storeTel"));
	}

	@Test
	public void findTabListsNearbyStoresByType() {
		Backend.ok("mobile/store/storeList", STORES);
		Activity find = Robolectric.buildActivity(FindActivity.class).setup().get();
		find.findViewById(R.id.to_nearby_store).performClick();
		Activity list = open(Backend.nextStarted(find));
		assertEquals("附近店铺", text(list, R.id.title));
		ListView rows = rows(list, 1);
		// The nearby list sorts with order=1, and the lng and lat values go out empty here.
		assertTrue(last("mobile/store/storeList").contains(" order=1 lng= lat= page=1 "));
		loadMore(rows);
		rows(list, 2);

		list.findViewById(R.id.popup_btn3).performClick();
		// Choosing the bar type in the third popup adds storeType=3 and restarts at page 1, so
		// rows(list, 1) below sees a single page again.
		assertTrue(sends("mobile/store/storeList", () -> popupView().findViewById(R.id.store_type_bar).performClick())
				.contains(" storeType=3 order=1 lng= lat= page=1 "));
		rows(list, 1);

		rows.performItemClick(null, 1, 0);
		Intent detail = Backend.nextStarted(list);
		assertEquals(StoreDetailFragmentNew.class.getName(), detail.getStringExtra("FRAGMENT_CLASS_NAME"));
		assertEquals("11", detail.getStringExtra("id"));
		// The chosen type travels on to the detail as STORE_TYPE "3".
		assertEquals("3", detail.getStringExtra("STORE_TYPE"));
	}

	@Test
	public void storeDetailLeadsToItsProductsActivitiesHotListAndMap() {
		Backend.ok("mobile/store/storeInfo", STORE);
		Backend.ok("mobile/product/index", PRODUCTS);
		Backend.ok("mobile/act/actList", "{\"list\":[{\"actId\":\"41\",\"actName\":\"Party\"}]}");
		Activity detail = detail(StoreDetailFragmentNew.class, "11");
		waitFor(() -> "Star KTV".equals(text(detail, R.id.tv_name)));

		detail.findViewById(R.id.to_store_product).performClick();
		Activity products = open(Backend.nextStarted(detail));
		assertEquals(ProductListFragmentNew.class.getName(), products.getIntent().getStringExtra("FRAGMENT_CLASS_NAME"));
		ListView productRows = rows(products, 1);
		// The store's product list asks with hot=0 and the store id, and shows the store phone on
		// its call button.
		assertTrue(last("mobile/product/index").contains(" hot=0 storeId=11 page=1 "));
		assertEquals("021-1", text(products, R.id.call_store));
		productRows.performItemClick(null, 1, 0);
		Intent product = Backend.nextStarted(products);
		// A product row opens the free delivery detail, not the plain product detail.
		assertEquals(FreeDeliveryDetailFragmentNew.class.getName(), product.getStringExtra("FRAGMENT_CLASS_NAME"));
		assertEquals("31", product.getStringExtra("id"));

		detail.findViewById(R.id.to_store_act).performClick();
		Activity acts = open(Backend.nextStarted(detail));
		assertEquals(StoreActListFragmentNew.class.getName(), acts.getIntent().getStringExtra("FRAGMENT_CLASS_NAME"));
		rows(acts, 1);
		assertTrue(last("mobile/act/actList").contains(" storeId=11 page=1 "));

		detail.findViewById(R.id.to_store_combo).performClick();
		Activity hot = open(Backend.nextStarted(detail));
		assertEquals(StoreFreeDeliveryListFragment.class.getName(), hot.getIntent().getStringExtra("FRAGMENT_CLASS_NAME"));
		rows(hot, 1);
		// The combo button reuses mobile/product/index but with hot=1, so last() here reads the
		// newest request to that path, sent by this screen.
		assertTrue(last("mobile/product/index").contains(" storeId=11 hot=1 page=1 "));

		detail.findViewById(R.id.to_map).performClick();
		Intent map = Backend.nextStarted(detail);
		assertEquals(BaiduMapFragment.class.getName(), map.getStringExtra("FRAGMENT_CLASS_NAME"));
		assertEquals("31.2", map.getStringExtra("lat"));
		assertEquals("121.4", map.getStringExtra("lng"));
		// Opening the map intent shows a screen titled 地图.
		assertEquals("地图", text(open(map), R.id.title));
	}

	@Test
	public void storeIsCollectedAndSharedFromTheDetailMenu() {
		Backend.ok("mobile/store/storeInfo", STORE);
		Activity detail = detail(StoreDetailFragmentNew.class, "11");
		waitFor(() -> "Star KTV".equals(text(detail, R.id.tv_name)));

		detail.findViewById(R.id.popup_btn2).performClick();
		popupView().findViewById(R.id.rl_collect).performClick();
		// Collecting while logged out opens the login screen instead of sending a request.
		assertEquals(LoginFragment.class.getName(), Backend.nextStarted(detail).getStringExtra("FRAGMENT_CLASS_NAME"));

		login();
		// A "null" body is enough for the collect call to count as a success.
		Backend.ok("mobile/collect/collectBtn", "null");
		detail.findViewById(R.id.popup_btn2).performClick();
		popupView().findViewById(R.id.rl_collect).performClick();
		waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		// A store is collected with recordFlag 4 and the token set by login().
		assertTrue(last("mobile/collect/collectBtn").contains(" recordId=11 recordFlag=4 token=tk "));

		// A refusal body makes the screen show the server's message instead of the success toast.
		Backend.reply("mobile/collect/collectBtn", "{\"respCode\":\"0\",\"respMsg\":\"已收藏\"}");
		detail.findViewById(R.id.popup_btn2).performClick();
		popupView().findViewById(R.id.rl_collect).performClick();
		waitFor(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));

		detail.findViewById(R.id.popup_btn2).performClick();
		popupView().findViewById(R.id.rl_share).performClick();
		ShadowAlertDialog share = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Star KTV", share.getTitle());
		assertEquals("Singhttp://s/11\nhttp://s/11", share.getMessage());
	}

	@Test
	public void freeDeliveryListSortsSearchesAndOpensTheDetail() {
		Backend.ok("mobile/product/index", PRODUCTS);
		Activity list = fromHome(R.id.to_freedelivery);
		rows(list, 1);
		// The free delivery list starts with hot=1, an empty area and order.
		assertTrue(last("mobile/product/index").contains(" hot=1 areaId= cityId=157 order= "));

		View price = list.findViewById(R.id.lay_price);
		// Each price click flips the sort direction, first DESC and then ASC.
		assertTrue(sends("mobile/product/index", price::performClick).contains(" order= op=DESC "));
		assertTrue(sends("mobile/product/index", price::performClick).contains(" order= op=ASC "));
		list.findViewById(R.id.popup_btn1).performClick();
		// Picking KTV in the first popup adds st=1 while keeping the ASC order, and restarts at
		// page 1 with an empty keyword.
		assertTrue(sends("mobile/product/index", popupView().findViewById(R.id.store_type_ktv)::performClick)
				.contains(" st=1 hot=1 areaId= cityId=157 order= op=ASC kw= page=1 "));

		// The request count is noted so the blank search below can be shown to send nothing.
		int sent = Backend.requests("mobile/product/index").size();
		list.findViewById(R.id.list_searchpic).performClick();
		list.findViewById(R.id.list_btn_search).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, Backend.requests("mobile/product/index").size());
		// Cutting the opening brace off PRODUCTS and prefixing {"nextPage":2, gives the same list
		// plus a next page, so the footer should show its "more" text.
		Backend.ok("mobile/product/index", "{\"nextPage\":2," + PRODUCTS.substring(1));
		((TextView) list.findViewById(R.id.list_edt_search)).setText("beer");
		assertTrue(sends("mobile/product/index", list.findViewById(R.id.list_btn_search)::performClick).contains(" order= kw=beer page=1 "));
		ListView rows = rows(list, 1);
		// With one product row, position 2 is the footer, whose TextView becomes visible once a
		// next page exists.
		waitFor(() -> find(rows.getAdapter().getView(2, null, rows), TextView.class).getVisibility() == View.VISIBLE);
		Backend.ok("mobile/product/index", PRODUCTS.replace("Beer set", "Wine set"));
		((TextView) list.findViewById(R.id.list_edt_search)).setText("wine");
		// A new keyword restarts at page 1 and replaces the shown rows, so row 1 turns into "Wine
		// set" rather than a second row being added.
		assertTrue(sends("mobile/product/index", list.findViewById(R.id.list_btn_search)::performClick).contains(" kw=wine page=1 "));
		waitFor(() -> "Wine set".equals(text(rows.getAdapter().getView(1, null, rows), R.id.tv_title)));

		rows(list, 1).performItemClick(null, 1, 0);
		assertEquals("31", Backend.nextStarted(list).getStringExtra("id"));
	}

	@Test
	public void freeDeliveryDetailCountsDownAndBuysTheProduct() {
		Backend.ok("mobile/product/detail", "{\"id\":\"31\",\"productName\":\"Beer set\",\"storeName\":\"Star KTV\",\"discount\":\"99\",\"endTimeStr\":\"2030-01-02 10:00:00\",\"isOrder\":\"2\","
				+ "\"productDesc\":\"Cold\",\"shareLink\":\"http://s/31\",\"images\":[\"http://api.example/images/31.jpg\"]}");
		Backend.ok("mobile/default/time", "\"2030-01-01 09:00:00\"");
		login();
		Activity detail = detail(FreeDeliveryDetailFragmentNew.class, "31");
		// The server time is 2030-01-01 09:00:00 and the offer ends 2030-01-02 10:00:00, 25 hours
		// later, so the countdown text starts with 1天.
		waitFor(() -> text(detail, R.id.tv_score).startsWith("1天"));
		assertEquals("【Star KTV】", text(detail, R.id.tv_storeName));
		assertTrue(last("mobile/product/detail").contains(" id=31 "));
		// The detail asks the server for its current time in that format rather than using the
		// device clock.
		assertTrue(last("mobile/default/time").contains(" fmt=Y-m-d H:i:s "));
		detail.findViewById(R.id.to_page).performClick();
		// The share text follows the same pattern as the store: productDesc + shareLink + "\n" +
		// shareLink.
		assertEquals("Coldhttp://s/31\nhttp://s/31", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		detail.findViewById(R.id.to_buy).performClick();
		Intent pay = Backend.nextStarted(detail);
		assertEquals(PayProductFragement.class.getName(), pay.getStringExtra("FRAGMENT_CLASS_NAME"));
		assertEquals("31", pay.getStringExtra("productId"));
		assertEquals("Beer set", pay.getStringExtra("productName"));
		assertEquals("Star KTV", pay.getStringExtra("storeName"));
		assertEquals("99", pay.getStringExtra("price"));
	}

	@Test
	public void endedFreeDeliveryCannotBeBought() {
		Backend.ok("mobile/product/detail", "{\"id\":\"32\",\"productName\":\"Old\",\"discount\":\"9\",\"endTimeStr\":\"2020-01-01 00:00:00\",\"isOrder\":\"2\"}");
		Backend.ok("mobile/default/time", "\"2030-01-01 09:00:00\"");
		Activity detail = detail(FreeDeliveryDetailFragmentNew.class, "32");
		// The end time 2020-01-01 lies before the server time, so the buy button reads 活动已结束 and
		// is disabled.
		waitFor(() -> "活动已结束".equals(text(detail, R.id.to_buy)));
		assertFalse(detail.findViewById(R.id.to_buy).isEnabled());

		// This product has no lat or lng, so the map button only shows a toast and starts nothing.
		detail.findViewById(R.id.to_map).performClick();
		assertEquals("获取位置信息失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void productDetailOffersBuyingOnlyWhenOrderable() {
		Backend.ok("mobile/store/productInfo", "{\"id\":\"51\",\"productName\":\"Wine\",\"storeName\":\"Star KTV\",\"discount\":\"120\",\"isOrder\":\"1\",\"detail\":\"<p>Red</p>\"}");
		Activity shown = detail(ProductDetailFragmentNew.class, "51");
		waitFor(() -> "Wine".equals(text(shown, R.id.tv_name)));
		// isOrder "1" hides the buy button; the second answer below uses "2" to show it.
		assertEquals(View.GONE, shown.findViewById(R.id.to_buy).getVisibility());

		Backend.ok("mobile/store/productInfo", "{\"id\":\"51\",\"productName\":\"Wine\",\"storeName\":\"Star KTV\",\"discount\":\"120\",\"isOrder\":\"2\",\"detail\":\"<p>Red</p>\"}");
		// Logging in before opening the second detail makes the buy click go to the pay screen
		// instead of to login.
		login();
		Activity detail = detail(ProductDetailFragmentNew.class, "51");
		waitFor(() -> detail.findViewById(R.id.to_buy).getVisibility() == View.VISIBLE);
		assertEquals("【Star KTV】", text(detail, R.id.tv_desc));
		detail.findViewById(R.id.to_buy).performClick();
		Intent pay = Backend.nextStarted(detail);
		assertEquals(PayProductFragement.class.getName(), pay.getStringExtra("FRAGMENT_CLASS_NAME"));
		assertEquals("51", pay.getStringExtra("productId"));
		assertEquals("120", pay.getStringExtra("price"));

		Backend.ok("mobile/collect/collectBtn", "null");
		detail.findViewById(R.id.popup_btn2).performClick();
		popupView().findViewById(R.id.rl_collect).performClick();
		waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		// A product is collected with recordFlag 1.
		assertTrue(last("mobile/collect/collectBtn").contains(" recordId=51 recordFlag=1 "));
	}

	@Test
	public void searchFindsCombosAndOpensTheComboDetail() {
		Activity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		home.findViewById(R.id.popup_btn1).performClick();
		Activity search = open(Backend.nextStarted(home));
		assertEquals(SearchFragment.class.getName(), search.getIntent().getStringExtra("FRAGMENT_CLASS_NAME"));
		int sent = Backend.requests("mobile/search/index").size();
		search.findViewById(R.id.to_search).performClick();
		// A blank keyword only shows a toast; the unchanged request count proves nothing was sent.
		assertEquals("搜索关键字不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, Backend.requests("mobile/search/index").size());

		search.findViewById(R.id.popup_search_type).performClick();
		// Item 3 of the type popup selects 套餐 (combos), which the request below sends as
		// searchBoxType=4.
		popupList().performItemClick(null, 3, 0);
		assertEquals("套餐", text(search, R.id.popup_search_type));
		Backend.ok("mobile/search/index", "[{\"searchBoxId\":\"61\",\"searchBoxName\":\"Night set\",\"storeName\":\"Star KTV\"}]");
		((TextView) search.findViewById(R.id.et_kw)).setText("set");
		// Before searching, the list holds only its header and footer, so it waits for an adapter
		// count of 2.
		ListView rows = rows(search, 0);
		assertTrue(sends("mobile/search/index", search.findViewById(R.id.to_search)::performClick).contains(" kw=set searchBoxType=4 "));
		rows(search, 1);
		// The store name is shown in parentheses after two leading spaces.
		assertEquals("  (Star KTV)", text(rows.getAdapter().getView(1, null, rows), R.id.store_name));

		rows.performItemClick(null, 1, 0);
		Intent combo = Backend.nextStarted(search);
		assertEquals(ComboDetailFragmentNew.class.getName(), combo.getStringExtra("FRAGMENT_CLASS_NAME"));
		// The combo answer is queued before the detail opens, because the detail requests it as
		// soon as it starts.
		Backend.ok("mobile/store/comboInfo", "{\"id\":\"61\",\"comboName\":\"Night set\",\"storeName\":\"Star KTV\",\"discount\":\"300\",\"roomInfo\":{\"roomId\":\"2\",\"roomType\":\"Big room\"}}");
		Activity detail = open(combo);
		waitFor(() -> "Night set".equals(text(detail, R.id.tv_combo_name)));
		assertTrue(last("mobile/store/comboInfo").contains(" id=61 "));
		assertEquals("Big room", text(detail, R.id.tv_room_type));
		// The combo answer has no evaluations, so the "no evaluate" view shows.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.no_evaluate).getVisibility());

		login();
		Backend.ok("mobile/collect/collectBtn", "null");
		detail.findViewById(R.id.popup_btn2).performClick();
		popupView().findViewById(R.id.rl_collect).performClick();
		waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		// A combo is collected with recordFlag 2.
		assertTrue(last("mobile/collect/collectBtn").contains(" recordId=61 recordFlag=2 "));
	}

	@Test
	public void searchWithoutResultsSaysNothingWasFound() {
		Backend.ok("mobile/search/index", "[]");
		Activity search = open(FragmentContainerActivity.getFragmentContainerActivityIntent(RuntimeEnvironment.getApplication(), SearchFragment.class));
		((TextView) search.findViewById(R.id.et_kw)).setText("zzz");
		search.findViewById(R.id.to_search).performClick();
		// An empty result array shows the not-found view and hides the list.
		waitFor(() -> search.findViewById(R.id.not_found).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, search.findViewById(android.R.id.list).getVisibility());
	}

	@Test
	public void deepLinksOpenTheirDetailWithTheId() {
		String[][] links = {{"store", StoreDetailFragmentNew.class.getName()}, {"combo", ComboDetailFragmentNew.class.getName()},
				{"product", ProductDetailFragmentNew.class.getName()}, {"freedelivery", FreeDeliveryDetailFragmentNew.class.getName()}};
		// Each link type is opened through a new MainActivity, and each must start its own detail
		// fragment with id 77 taken from the query.
		for (String[] link : links) {
			Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("mimi://open?type=" + link[0] + "&id=77"));
			MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
			Intent detail = Backend.nextStarted(main);
			assertEquals(link[1], detail.getStringExtra("FRAGMENT_CLASS_NAME"));
			assertEquals("77", detail.getStringExtra("id"));
		}
	}

	/**
	 * Builds the home screen, clicks the given button and opens whatever screen that click
	 * started.
	 */
	private static Activity fromHome(int button) {
		Activity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		home.findViewById(button).performClick();
		return open(Backend.nextStarted(home));
	}

	/**
	 * Opens the given fragment in a fragment container with the "id" extra, the way list rows open
	 * their details.
	 */
	private static Activity detail(Class<?> fragment, String id) {
		Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(RuntimeEnvironment.getApplication(), fragment);
		intent.putExtra("id", id);
		return open(intent);
	}

	/**
	 * Fakes a logged-in user on the application object; the token "tk" is what later requests show
	 * as token=tk.
	 */
	private static void login() {
		UserModel user = new UserModel();
		user.setUserId("7");
		MiMiApplication app = MiMiApplication.getInstance();
		app.setUser(user);
		app.setToken("tk");
		app.setRespCode("1");
	}

	/** The screen's list once it holds the given number of rows (besides its header and footer). */
	private static ListView rows(Activity a, int count) {
		// It waits for count + 2 because the adapter also counts the header and footer, e.g.
		// rows(a, 1) waits for 3 and rows(a, 0) waits for 2.
		ListView list = (ListView) a.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count + 2);
		return list;
	}

	/**
	 * Content of the popup window the app showed most recently, taken from Robolectric's
	 * application shadow.
	 */
	private static View popupView() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static ListView popupList() {
		return find(popupView(), ListView.class);
	}

	/**
	 * Depth-first search that returns v itself if it has the type, else the first match among its
	 * children in order, or null when there is none.
	 */
	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		// The instanceof check sits in the loop condition, so a plain View leaves the loop at once
		// and yields null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks the list's "查看更多" footer. */
	private static void loadMore(ListView list) {
		// The footer is the adapter's last position; its first TextView must read 查看更多 before it
		// is clicked.
		TextView more = find(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), TextView.class);
		assertEquals("查看更多", more.getText().toString());
		more.performClick();
	}

	/** Runs the action and returns the request to path that it sends. */
	private static String sends(String path, Runnable action) {
		// Counting first and waiting for the count to grow ties the returned request to this
		// action, not to an earlier one to the same path.
		int before = Backend.requests(path).size();
		action.run();
		waitFor(() -> Backend.requests(path).size() > before);
		return last(path);
	}

	/** The latest request to path (wait first for what its answer shows). */
	private static String last(String path) {
		// The test fails if no request to path has been recorded.
		List<String> found = Backend.requests(path);
		assertTrue("no request to " + path, found.size() > 0);
		// The trailing space lets every parameter, the last one included, be matched as "
		// name=value ", e.g. "... page=1" becomes "... page=1 ".
		return found.get(found.size() - 1) + " ";
	}
}
