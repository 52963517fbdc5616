/*
 * Lists nearby stores page by page from a POST request, filtered by a store type chosen in a popup
 * opened from the title bar. onCreateView inflates the list layout and the popup layout, injects
 * views from both into this fragment, and requests the first page. The fragment itself handles
 * clicks on the seven type entries; each choice sets storeType and calls popupLoadMore, which
 * resets paging and marks the next reply to replace the rows. mPageModule keeps the last page for
 * computing the next page number, and userDoInUI merges each reply tagged ASYNC_GET_STORE_LIST.
 * Pull-to-refresh stays disabled and onRefresh does nothing.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.adapters.FindStoreAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.StoreModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近门店
 * */
public class FindStoreFragment extends BaseListFragment implements View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Tag that userDoInUI matches to recognise replies to the store list request.
	 */
	private static final int ASYNC_GET_STORE_LIST = 0;

	@ViewInject(R.id.title_bar)
	private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;
	@ViewInject(android.R.id.list)
	private XListView xListView;
	@ViewInject(R.id.loadfailed)
	private LinearLayout loadfailed;
	@ViewInject(R.id.loadfailed_msg)
	private TextView loadfailed_msg;

	/**
	 * An empty value means all types, and getRequestParams then sends no storeType; the value is
	 * also passed to the detail screen.
	 */
	private String storeType = "";
	private List<StoreModel> mListStores = new ArrayList<StoreModel>();
	private PopupWindow mPopupWindowStoreType;
	private View popupView;
	/**
	 * These type entries are injected from popupView by the second ViewUtils.inject call, not from
	 * the list layout.
	 */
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

	/**
	 * Null until the first reply and again after popupLoadMore; null makes getRequestParams ask
	 * for page "1".
	 */
	private PageModel mPageModule;
	private BaseAdapter mAdapterStore;
	private MiMiApplication mMimiApplication = MiMiApplication.getInstance();
	/*
	 * 门店类型
	 */
	/** KTV */
	public static final String TAG_STORE_TYPE_KTV = "1";
	/** 夜店 */
	public static final String TAG_STORE_TYPE_NIGHT_CLUB = "2";
	/** Bar */
	public static final String TAG_STORE_TYPE_BAR = "3";
	/** 足浴 */
	public static final String TAG_STORE_TYPE_FOOTBATH = "4";
	/** 通宵房 */
	public static final String TAG_STORE_TYPE_MIDNIGHTROOM = "5";
	/** 餐厅 */
	public static final String TAG_STORE_TYPE_RESTAURENT = "6";

	private RequestParams mRequestParams;
	/** 用于保存筛选的门店类型 */
	public static final String TAG_INTENT_STORE_TYPE = "STORE_TYPE";
	/**
	 * Set by popupLoadMore so the next successful reply drops the previous type's rows before
	 * appending.
	 */
	private Boolean isClear = false;
	/**
	 * Starts true so the first load shows a progress dialog; cleared once a page is parsed and set
	 * again on each type change, so only later pages load without the dialog.
	 */
	private boolean isShowDialog = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_list, null);
		ViewUtils.inject(this, view);
		popupView = inflater.inflate(R.layout.popup_store_type, null);
		// The popup's type entries must be injected before initPopupWindowListener attaches click
		// listeners to them.
		ViewUtils.inject(this, popupView);
		initTitleBar();
		initPopupWindowStoreType(popupView);
		initPopupWindowListener();
		// Pull-to-refresh stays off here, and onRefresh is empty.
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		mAdapterStore = new FindStoreAdapter(getActivity(), mListStores);
		setListAdapter(mAdapterStore);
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
		mPopupWindowStoreType = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindowStoreType.setTouchable(true);
		mPopupWindowStoreType.setOutsideTouchable(false);
		mPopupWindowStoreType.setBackgroundDrawable(new BitmapDrawable());
	}

	public void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		titleBarViewController.title.setText("附近店铺");
		titleBarViewController.title.setVisibility(View.VISIBLE);
		// 弹出门店类型筛选
		titleBarViewController.popup_btn3.setVisibility(View.VISIBLE);
		titleBarViewController.popup_btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Horizontal offset is screen width minus popup width minus 20, e.g. 1080 − 300 −
				// 20 = 760, moving the popup toward the right edge; the width is whatever
				// popupView last measured.
				mPopupWindowStoreType.showAsDropDown(titleBarView, mMimiApplication.getScreenWidth()
						- popupView.getWidth() - 20, 0);
			}
		});

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		try {
			Intent intent;
			intent = new Intent(getActivity(), FragmentContainerActivity.class);
			// The container activity reads the fragment class from this extra; storeType goes
			// under "STORE_TYPE", the same string as TAG_INTENT_STORE_TYPE.
			intent.putExtra("FRAGMENT_CLASS_NAME", StoreDetailFragmentNew.class.getName());
			intent.putExtra("STORE_TYPE", storeType);
			// List positions are one ahead of mListStores, so position 1 reads index 0.
			intent.putExtra("id", mListStores.get(position - 1).getId());
			intent.putExtra("lng", mListStores.get(position - 1).getLng());
			intent.putExtra("lat", mListStores.get(position - 1).getLat());
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_GET_STORE_LIST) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				try {
					// mPageModule is replaced before the store list is parsed, so the next page
					// number comes from this reply even if that parse throws.
					mPageModule = JSON.parseObject(commonRespInfo.data, PageModel.class);
					List<StoreModel> list = JSON.parseArray(mPageModule.getList(), StoreModel.class);
					// 数据返回之后取消显示progressdialog
					isShowDialog = false;
					// Clearing after both parses succeed keeps the previous type's rows when a
					// reply cannot be read.
					if (isClear) {
						mListStores.clear();
						isClear = false;
					}
					mListStores.addAll(list);
					mAdapterStore.notifyDataSetChanged();
					// An empty list after merging shows a toast as well as the no_data view.
					if (mListStores.size() == 0) {
						showToast("暂无相关店铺哦~~~");
					}
					if (mListStores.size() == 0) {
						xListView.setVisibility(View.GONE);
						loadfailed.setVisibility(View.VISIBLE);
						loadfailed_msg.setText(R.string.no_data);
						loadfailed_msg.setVisibility(View.VISIBLE);
					} else {
						xListView.setVisibility(View.VISIBLE);
						loadfailed.setVisibility(View.GONE);
						loadfailed_msg.setVisibility(View.GONE);
					}
					// Turning load-more on happens only here, when the page reports another one.
					if (mPageModule.hasNextPage()) {
						xListView.setPullLoadEnable(true);
					} else {
						xListView.setPullLoadEnable(false);
					}
				} catch (Exception e) {
					// A failure hides the list only when it holds no rows; with rows present they
					// stay and no message is shown.
					if (mListStores.size() == 0) {
						xListView.setVisibility(View.GONE);
						loadfailed.setVisibility(View.VISIBLE);
						loadfailed_msg.setText(R.string.loadfailed);
						loadfailed_msg.setVisibility(View.VISIBLE);
					}
				}
			} else {
				if (mListStores.size() == 0) {
					xListView.setVisibility(View.GONE);
					loadfailed.setVisibility(View.VISIBLE);
					loadfailed_msg.setText(R.string.loadfailed);
					loadfailed_msg.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Any earlier failure view is hidden before the new request.
		loadfailed.setVisibility(View.GONE);
		mRequestParams = getRequestParams();
		loadData(ASYNC_GET_STORE_LIST, HttpRequest.HttpMethod.POST, "http://demo.mimi.example/mobile/store/storeList",
				mRequestParams, isShowDialog, true);
	}

	private RequestParams getRequestParams() {
		RequestParams requestParams = new RequestParams();
		// A null or empty type sends no type filter; "order" is always sent as "1".
		if (storeType != null && !"".equals(storeType)) {
			requestParams.addBodyParameter("storeType", storeType);
		}
		requestParams.addBodyParameter("order", "1");
		requestParams.addBodyParameter("lng", mMimiApplication.getLocalLng());
		requestParams.addBodyParameter("lat", mMimiApplication.getLocalLat());
		// Same paging rule as the list's state: "1" when mPageModule is null, otherwise its
		// getNextPage() as text.
		requestParams.addBodyParameter("page", (mPageModule == null ? "1" : mPageModule.getNextPage() + ""));
		return requestParams;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.store_type_all:
			storeType = "";
			popupLoadMore();
			break;
		case R.id.store_type_ktv:
			storeType = TAG_STORE_TYPE_KTV;
			popupLoadMore();
			break;
		case R.id.store_type_night_club:
			storeType = TAG_STORE_TYPE_NIGHT_CLUB;
			popupLoadMore();
			break;
		case R.id.store_type_bar:
			storeType = TAG_STORE_TYPE_BAR;
			popupLoadMore();
			break;
		case R.id.store_type_footbath:
			storeType = TAG_STORE_TYPE_FOOTBATH;
			popupLoadMore();
			break;
		case R.id.store_type_midnightroom:
			storeType = TAG_STORE_TYPE_MIDNIGHTROOM;
			popupLoadMore();
			break;
		case R.id.store_type_restaurent:
			storeType = TAG_STORE_TYPE_RESTAURENT;
			popupLoadMore();
			break;
		// Any other view only resets storeType and does not reload.
		default:
			storeType = "";
			break;
		}
	}

	public void popupLoadMore() {
		// Resetting the page, the clear flag and the dialog flag before onLoadMore makes it fetch
		// page "1" with a dialog, and the reply replaces the rows.
		mPageModule = null;
		isClear = true;
		isShowDialog = true;
		mPopupWindowStoreType.dismiss();
		onLoadMore();
	}
}
