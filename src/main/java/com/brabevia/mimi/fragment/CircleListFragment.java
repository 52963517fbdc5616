/*
 * Shows a paged list of circles filtered by store, location, city or area, and store type, with an
 * area picker in the title bar and a store-type dropdown. onCreateView reads the launching
 * intent's from-type to pick the first filters, then calls onLoadMore, which builds POST
 * parameters from the filter fields and from the next page of the last PageModel. userDoInUI
 * appends each parsed page to mGroups, or replaces it when a filter change set isClear, and
 * switches between the list and the empty or failed message. Tapping a row first posts a
 * membership check, and that reply decides whether the detail or the chat fragment opens. Every
 * filter change resets mPageModule to null so the next request asks for page 1.
 */
package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.adapters.GroupAdapterNew;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.AreaModel;
import com.brabevia.mimi.model.CircleModel;
import com.brabevia.mimi.model.CityModel;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.ui.IntentFrom;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子列表
 */

public class CircleListFragment extends BaseListFragment implements View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Tag that routes group-list replies in userDoInUI; CHECK_IS_ADD is the only other tag handled
	 * there.
	 */
	private final static int ASYNC_GET_GROUP_LIST = 0;// 获取群组

	/**
	 * Request code checked in onActivityResult; together with RESULT_OK it reloads the list
	 * without a dialog.
	 */
	private static final int TAG_SEND_OK = 10000; // 刷新列表标示
	@ViewInject(R.id.title_bar)
	private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;
	@ViewInject(android.R.id.list)
	private XListView xListView;
	@ViewInject(R.id.loadfailed)
	private LinearLayout loadfailed;
	@ViewInject(R.id.loadfailed_msg)
	private TextView loadfailed_msg;

	private PopupWindow mPopupWindowStoreType; // 右上角的弹出菜单
	private ListPopupWindow mCityPopupWindow; // 城市选择
	private BaseAdapter mCityAdapter;// 城市适配器
	/**
	 * The filter fields below use the empty string to mean "not set", and getRequestParams leaves
	 * such a field out of the request entirely.
	 */
	private String storeType = "";
	private String cityId = "";
	private String areaId = "";
	private String order = "";
	private String lng = "";
	private String lat = "";

	/**
	 * Set when a row is tapped and read only when the membership reply arrives, so it must still
	 * hold the tapped circle at that point.
	 */
	private CircleModel currentCircle;// 当前选中的圈子
	@ViewInject(R.id.store_type_all)
	private TextView store_type_all;
	@ViewInject(R.id.store_type_ktv)
	private TextView store_type_ktv;
	@ViewInject(R.id.store_type_night_club)
	private TextView store_type_night_club;
	@ViewInject(R.id.store_type_bar)
	private TextView store_type_bar;
	@ViewInject(R.id.store_type_footbath)
	private TextView store_type_footbath;
	@ViewInject(R.id.store_type_midnightroom)
	private TextView store_type_midnightroom;
	@ViewInject(R.id.store_type_restaurent)
	private TextView store_type_restaurent;

	private BaseAdapter mAdapterGroup;

	private List<CircleModel> mGroups = new ArrayList<CircleModel>();
	/**
	 * Last parsed page; while null the next request sends page "1", otherwise it sends that page's
	 * getNextPage().
	 */
	private PageModel mPageModule;
	/**
	 * Parameters built by the most recent onLoadMore; onRefresh sends these again unchanged.
	 */
	private RequestParams mRequestParams;
	private View popupView; // 弹出view
	private MiMiApplication mMiMiApplication = MiMiApplication.getInstance();
	private CityModel mCity; // 当前城市
	/**
	 * Areas of the current city; a row index in the area picker indexes this list directly, and
	 * row 0 is treated as the whole city.
	 */
	private List<AreaModel> mAreas = new ArrayList<AreaModel>(); // 区域列表
	/**
	 * Set by a filter change so the next successful list reply replaces the rows instead of
	 * appending; reset once it has been used.
	 */
	private Boolean isClear = false;

	/**
	 * Passed to loadData as its dialog flag: true for the first load and after a filter change,
	 * false once a page has arrived.
	 */
	private boolean isShowDialog = true; // 是否展示dialog
	private String storeId = "";
	private String fromType = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_list, null);
		// Both layouts are injected before initTitleBar and the popup setup run, because those use
		// the injected title bar and store-type views.
		ViewUtils.inject(this, view);
		popupView = inflater.inflate(R.layout.popup_store_type, null);
		ViewUtils.inject(this, popupView);
		mCity = mMiMiApplication.getMyCity();
		mAreas = MiMiApplication.getAllAreasWithCityName(mCity);
		// A missing extra falls back to "", so the later equals calls cannot throw.
		if ((fromType = getActivity().getIntent().getStringExtra(IntentFrom.FROM_TYPE)) == null) {
			fromType = "";
		}
		initTitleBar();
		initPopupWindowStoreType(popupView);
		// 初始化弹出菜单监听事件
		initPopupWindowListener();
		initCityPopupWindow();

		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		xListView.setOnScrollListener(new PauseOnScrollListener(MiMiApplication.getGlobalBitmapUtils(), false, true));
		mAdapterGroup = new GroupAdapterNew(getActivity(), mGroups);
		setListAdapter(mAdapterGroup);

		// From a store only storeId is sent; from nearby, coordinates plus order "2"; from
		// anywhere else, coordinates plus the current city's id.
		if (fromType.equals(IntentFrom.LIST_FROM_STORE)) {
			storeId = getActivity().getIntent().getStringExtra("storeId");
		} else if (fromType.equals(IntentFrom.LIST_FROM_NEARBY)) {
			lat = mMiMiApplication.getLocalLat();
			lng = mMiMiApplication.getLocalLng();
			order = "2";
		} else {
			lat = mMiMiApplication.getLocalLat();
			lng = mMiMiApplication.getLocalLng();
			cityId = mCity.getId().toString();
		}
		// Loads the first page; mPageModule is still null here, so the request sends page "1".
		onLoadMore();

		return view;
	}

	public void initPopupWindowListener() {
		store_type_all.setOnClickListener(this);
		store_type_ktv.setOnClickListener(this);
		store_type_night_club.setOnClickListener(this);
		store_type_bar.setOnClickListener(this);
		store_type_footbath.setOnClickListener(this);
		store_type_midnightroom.setOnClickListener(this);
		store_type_restaurent.setOnClickListener(this);
	}

	public void initPopupWindowStoreType(View popupView) {
		// Focusable popup sized to its content, holding the store-type items injected from
		// popupView.
		mPopupWindowStoreType = new PopupWindow(popupView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindowStoreType.setTouchable(true);
		mPopupWindowStoreType.setOutsideTouchable(false);
		mPopupWindowStoreType.setBackgroundDrawable(new BitmapDrawable());
	}

	private void initCityPopupWindow() {
		// Area picker anchored under the title bar, filling the screen and modal, so it must be
		// dismissed before the list can be touched again.
		mCityPopupWindow = new ListPopupWindow(getActivity());
		mCityPopupWindow.setAnchorView(titleBarView);
		mCityPopupWindow.setWidth(ListPopupWindow.MATCH_PARENT);
		mCityPopupWindow.setHeight(ListPopupWindow.MATCH_PARENT);
		Drawable backgroundDrawable = getResources().getDrawable(R.color.white);
		mCityPopupWindow.setBackgroundDrawable(backgroundDrawable);
		mCityPopupWindow.setModal(true);
		mCityPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dropping the page model and setting isClear makes the chosen area's results
				// replace the list, starting from page 1.
				mPageModule = null;
				isClear = true;
				isShowDialog = true;
				// Row 0 sends the city id and clears areaId; any other row sends that area's id
				// and clears cityId, so at most one of the two reaches the request.
				if (position == 0) {
					cityId = mCity.getId() + "";
					areaId = "";
					titleBarViewController.area.setText(mCity.getCityName());
				} else {
					cityId = "";
					areaId = mAreas.get(position).getId().toString();
					titleBarViewController.area.setText(mAreas.get(position).getAreaName());
				}
				onLoadMore();
				mCityPopupWindow.dismiss();
			}
		});
		// getView inflates a fresh row on every call; the click listener above works from the
		// position alone, so getItem and getItemId are never needed.
		mCityAdapter = new BaseAdapter() {

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return mAreas.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = LayoutInflater.from(getActivity()).inflate(R.layout.city_item, null);
				TextView tv1 = (TextView) v.findViewById(android.R.id.text1);
				tv1.setText(mAreas.get(position).getAreaName());
				return v;
			}
		};
		mCityPopupWindow.setAdapter(mCityAdapter);
	}

	public void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);

		// 先隐藏所有视图
		titleBarViewController.goneAllViews();

		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		titleBarViewController.title.setText("圈子");
		titleBarViewController.title.setVisibility(View.VISIBLE);

		titleBarViewController.area.setText(mCity.getCityName());
		titleBarViewController.area.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCityPopupWindow.show();
			}
		});
		// Only the nearby branch configures anything here: it hides popup_btn3 and wires it to
		// drop the store-type menu from the title bar, offset horizontally by screen width minus
		// popup width minus 20.
		if (fromType != null && fromType.equals(IntentFrom.LIST_FROM_STORE)) {

		} else if (fromType != null && fromType.equals(IntentFrom.LIST_FROM_NEARBY)) {
			// 进行必要设置
			titleBarViewController.popup_btn3.setVisibility(View.GONE);
			titleBarViewController.popup_btn3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mPopupWindowStoreType.showAsDropDown(titleBarView, mMiMiApplication.getScreenWidth()
							- popupView.getWidth() - 20, 0);
				}
			});
		} else if (fromType != null && fromType.equals(IntentFrom.LIST_FROM_INDEX)) {

		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		try {
			// The row position is shifted down by one before indexing mGroups; any exception,
			// including an index out of range, ends the tap silently with no request sent.
			currentCircle = mGroups.get(position - 1);
			// 在进入fragmentcontainer前调用，验证是否加入该圈子
			RequestParams params = new RequestParams();
			params.addBodyParameter("groupId", currentCircle.getId());
			params.addBodyParameter("token", MiMiApplication.getInstance().getToken());
			loadData(CHECK_IS_ADD, HttpRequest.HttpMethod.POST, "http://app-server.example/mobile/group/groupMsgList",
					params, true, false);
			Log.i("tag", "验证是否加入该圈子groupId=" + currentCircle.getId());
		} catch (Exception e) {
			return;
		}
	}

	private static final int CHECK_IS_ADD = 1001;

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_GET_GROUP_LIST) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				try {
					// The reply's data is a page model whose list field is itself JSON, so it is
					// parsed a second time into CircleModel objects.
					mPageModule = JSON.parseObject(commonRespInfo.data, PageModel.class);
					List<CircleModel> list = JSON.parseArray(mPageModule.getList(), CircleModel.class);
					isShowDialog = false;
					// Clearing happens only after a successful parse, so on a failed filtered
					// request the old rows stay visible and isClear remains set for the next
					// reply.
					if (isClear) {
						mGroups.clear();
						isClear = false;
					}

					mGroups.addAll(list);
					mAdapterGroup.notifyDataSetChanged();

					// With no rows after merging, the list is swapped for the no-data message;
					// otherwise the message is hidden again.
					if (mGroups.size() == 0) {
						// 设置显示为空
						xListView.setVisibility(View.GONE);
						loadfailed.setVisibility(View.VISIBLE);
						loadfailed_msg.setText(R.string.no_data);
						loadfailed_msg.setVisibility(View.VISIBLE);
					} else {
						xListView.setVisibility(View.VISIBLE);
						loadfailed.setVisibility(View.GONE);
						loadfailed_msg.setVisibility(View.GONE);
					}

					// Pull-to-load stays enabled only while the server reports another page.
					if (mPageModule.hasNextPage()) {
						xListView.setPullLoadEnable(true);
					} else {
						xListView.setPullLoadEnable(false);
					}
				} catch (Exception e) {
					// On a parse error or HTTP failure the failed message appears only when
					// nothing is shown yet; rows already present are kept.
					if (mGroups.size() == 0) {
						xListView.setVisibility(View.GONE);
						loadfailed.setVisibility(View.VISIBLE);
						loadfailed_msg.setText(R.string.loadfailed);
						loadfailed_msg.setVisibility(View.VISIBLE);
					}
				}
			} else {
				if (mGroups.size() == 0) {
					xListView.setVisibility(View.GONE);
					loadfailed.setVisibility(View.VISIBLE);
					loadfailed_msg.setText(R.string.loadfailed);
					loadfailed_msg.setVisibility(View.VISIBLE);
				}
			}
		} else if (async_tag == CHECK_IS_ADD) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				PageModel mPageModel = JSON.parseObject(commonRespInfo.data, PageModel.class);
				UserModel currentUser = JSON.parseObject(mPageModel.getCurrentUser(), UserModel.class);
				String isMyJoin = "1";
				Intent intent = null;
				Bundle bundle = null;
				// isAdd "0" opens CircleDetailFragmentNew with isMyJoin "1", and "1" opens
				// CircleChatFragment with isMyJoin "2"; any other value opens nothing. Both pass
				// the tapped circle in a bundle under "FRAGMENT_ARGUMENTS".
				if (currentUser.getIsAdd().equals("0")) {
					intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(),
							CircleDetailFragmentNew.class);
					bundle = new Bundle();
					bundle.putSerializable("currentCircle", currentCircle);
					intent.putExtra("FRAGMENT_ARGUMENTS", bundle);
					intent.putExtra("isMyJoin", isMyJoin);
					this.startActivity(intent);
				} else if (currentUser.getIsAdd().equals("1")) {
					isMyJoin = "2";
					intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(),
							CircleChatFragment.class);
					bundle = new Bundle();
					bundle.putSerializable("currentCircle", currentCircle);
					intent.putExtra("FRAGMENT_ARGUMENTS", bundle);
					intent.putExtra("isMyJoin", isMyJoin);
					this.startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		loadfailed.setVisibility(View.GONE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", "1");
		// Resends the parameters saved by the last onLoadMore, including the page number they
		// carried, instead of building new ones.
		loadData(ASYNC_GET_GROUP_LIST, HttpRequest.HttpMethod.POST, "http://app-server.example/mobile/group/groupList", mRequestParams,
				isShowDialog, true);
	}

	@Override
	public void onLoadMore() {
		loadfailed.setVisibility(View.GONE);
		// Builds fresh parameters from the current filters and page, and keeps them for onRefresh.
		mRequestParams = getRequestParams();
		loadData(ASYNC_GET_GROUP_LIST, HttpRequest.HttpMethod.POST, "http://app-server.example/mobile/group/groupList", mRequestParams,
				isShowDialog, true);
	}

	/**
	 * Example: opened from nearby with no page loaded yet, the request carries order=2, lng, lat
	 * and page=1, and no cityId, areaId, storeId or storeType.
	 */
	private RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		if (storeId != null && !"".equals(storeId)) {
			params.addBodyParameter("storeId", storeId);
		}
		if (storeType != null && !"".equals(storeType)) {
			params.addBodyParameter("storeType", storeType);
		}
		if (!"".equals(areaId))
			params.addBodyParameter("areaId", areaId);

		if (!"".equals(cityId))
			params.addBodyParameter("cityId", cityId);

		if (!"".equals(order))
			params.addBodyParameter("order", order);

		if (!"".equals(lng))
			params.addBodyParameter("lng", lng);

		if (!"".equals(lat))
			params.addBodyParameter("lat", lat);

		params.addBodyParameter("page", mPageModule == null ? "1" : mPageModule.getNextPage() + "");
		return params;
	}

	@Override
	public void onClick(View view) {
		// Each store-type item sets a code from "1" to "6", or "" for all, then reloads from page
		// 1; any other view id only clears storeType and sends nothing.
		switch (view.getId()) {
		case R.id.store_type_all:
			storeType = "";
			popupLoadMore();
			break;
		case R.id.store_type_ktv:
			storeType = "1";
			popupLoadMore();
			break;
		case R.id.store_type_night_club:
			storeType = "2";
			popupLoadMore();
			break;
		case R.id.store_type_bar:
			storeType = "3";
			popupLoadMore();
			break;
		case R.id.store_type_footbath:
			storeType = "4";
			popupLoadMore();
			break;
		case R.id.store_type_midnightroom:
			storeType = "5";
			popupLoadMore();
			break;
		case R.id.store_type_restaurent:
			storeType = "6";
			popupLoadMore();
			break;
		default:
			storeType = "";
			break;
		}
	}

	public void popupLoadMore() {
		// Same reset as the area picker: page 1, replace the rows, show the dialog. The menu is
		// closed before the request starts.
		mPageModule = null;
		isClear = true;
		isShowDialog = true;
		mPopupWindowStoreType.dismiss();
		onLoadMore();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request code with RESULT_OK reloads, and with no dialog; other results are
		// ignored.
		if (requestCode == TAG_SEND_OK && resultCode == Activity.RESULT_OK) {
			isShowDialog = false;
			onRefresh();
		}
	}

}
