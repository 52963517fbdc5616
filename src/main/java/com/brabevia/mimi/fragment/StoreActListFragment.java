/*
 * Loads a paged list of acts from a server into an XListView and opens the detail screen for a
 * tapped row. onCreateView reads FROM_TYPE from the launching intent to pick one of three filters:
 * a single store, the current location, or the user's city. It then calls onLoadMore, which builds
 * the POST body from the filter fields and the last PageModel. userDoInUI appends each page to
 * mActs, switches between the list and the failure panel, and enables pull-to-load only while the
 * server reports another page. A popup under the title bar lets city-mode users switch between the
 * whole city and one area; this resets paging and clears the list on the next response.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.adapters.ActAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.ActModel;
import com.brabevia.mimi.model.AreaModel;
import com.brabevia.mimi.model.CityModel;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.ui.IntentFrom;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表
 */
public class StoreActListFragment extends BaseListFragment implements View.OnClickListener,
		XListView.IXListViewListener {

	/**
	 * Tag passed to loadData and matched in userDoInUI to route the list response.
	 */
	private static final int ASYNC_GET_ACT_LIST = 0;

	@ViewInject(R.id.title_bar)
	private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;

	@ViewInject(R.id.loadfailed)
	private LinearLayout loadfailed;

	@ViewInject(R.id.loadfailed_msg)
	private TextView loadfailed_msg;

	@ViewInject(android.R.id.list)
	private XListView xListView;

	private BaseAdapter mAdapterAct;
	private BaseAdapter mCityAdapter;

	private String storeType = "";
	private String cityId = "";
	private String areaId = "";
	private String order = "";
	private String lng = "";
	private String lat = "";
	private String status = "1";
	private String require = "";
	private String st = "";
	private String un = "";
	private String ck = "";

	private CityModel mCity;
	private List<ActModel> mActs = new ArrayList<ActModel>();
	/**
	 * Last parsed page. While it is null the next request asks for page 1, so setting it to null
	 * restarts paging.
	 */
	private PageModel mPageModule;
	private RequestParams mRequestParams;
	private ListPopupWindow mCityPopupWindow;

	private MiMiApplication mMiMiApplication = MiMiApplication.getInstance();
	/**
	 * Rows of the area popup. In the click handler, index 0 selects the whole city and every other
	 * index selects that area.
	 */
	private List<AreaModel> mAreas = new ArrayList<AreaModel>();

	/**
	 * Set when the filter changes, so the next successful response replaces mActs instead of
	 * appending to it.
	 */
	private Boolean isClear = false;
	/**
	 * Passed to loadData as the dialog flag. It is true until the first page parses and is set to
	 * true again on a filter change.
	 */
	private boolean isShowDialog = true;

	// start activity param
	private String storeId = "";
	private String fromType = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_list, null);
		ViewUtils.inject(this, view);

		// Must be set before initTitleBar, which shows the city name, and before the city branch
		// below reads its id.
		mCity = mMiMiApplication.getMyCity();
		mAreas = MiMiApplication.getAllAreasWithCityName(mCity);

		// A missing extra becomes "", so the equals checks below need no null guard.
		fromType = getActivity().getIntent().getStringExtra(IntentFrom.FROM_TYPE);
		if (fromType == null) {
			fromType = "";
		}

		initTitleBar();
		
		initCityPopupWindow();

		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);

		// The adapter wraps mActs itself, so later clear/addAll followed by notifyDataSetChanged
		// refresh the rows without a new adapter.
		mAdapterAct = new ActAdapter(getActivity(), mActs);
		setListAdapter(mAdapterAct);

		// Exactly one filter group is filled before the first load. Store mode sends storeId,
		// nearby mode sends lat, lng and order "10", and any other mode sends cityId. For example,
		// the first nearby body is status=1, order=10, lng, lat, page=1.
		if (fromType.equals(IntentFrom.LIST_FROM_STORE)) {
			storeId = getActivity().getIntent().getStringExtra("storeId");
		} else if (fromType.equals(IntentFrom.LIST_FROM_NEARBY)) {
			lat = mMiMiApplication.getLocalLat();
			lng = mMiMiApplication.getLocalLng();
			order = "10";
		} else {
			cityId = mCity.getId().toString();
		}

		// Fetches the first page; the same method later fetches each following page.
		onLoadMore();

		return view;
	}

	private void initCityPopupWindow() {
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
				// Clearing the page model and raising isClear makes the new filter start at page 1
				// and replace the old rows once the response arrives.
				mPageModule = null;
				isClear = true;
				isShowDialog = true;

				// Row 0 selects the whole city: cityId is set and areaId is cleared. Any other row
				// sends only that area's id, with cityId emptied, so the two are never sent
				// together.
				if (position == 0) {
					cityId = "" + mCity.getId();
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

		mCityAdapter = new BaseAdapter() {

			public int getCount() {
				return mAreas.size();
			}

			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				return 0;
			}

			// Inflates a fresh row on every call, ignoring convertView, and shows mAreas' name for
			// every index, including 0.
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.city_item, null);
				TextView tv1 = (TextView) view.findViewById(android.R.id.text1);
				tv1.setText(mAreas.get(position).getAreaName());
				return view;
			}

		};
		mCityPopupWindow.setAdapter(mCityAdapter);
	}

	public void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);

		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		titleBarViewController.title.setText("活动列表");
		titleBarViewController.title.setVisibility(View.VISIBLE);

		titleBarViewController.area.setText(mCity.getCityName());
		titleBarViewController.area.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view1) {
				mCityPopupWindow.show();
			}
		});

		// The area selector is shown only in city mode; the store and nearby lists keep their
		// fixed filter.
		if (fromType != null && fromType.equals(IntentFrom.LIST_FROM_STORE)) {
			titleBarViewController.area.setVisibility(View.GONE);
		} else if (fromType != null && fromType.equals(IntentFrom.LIST_FROM_NEARBY)) {
			titleBarViewController.area.setVisibility(View.GONE);
		} else {
			titleBarViewController.area.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		try {
			Intent intent;
			intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(),
					ActDetailFragmentNew.class);
			Bundle args = new Bundle();
			// position - 1 turns the list row into an index into mActs, so row 1 opens mActs[0].
			// Any exception, such as an index outside mActs, is caught and nothing opens.
			args.putString("TAG_ARG_ACT_ID", mActs.get(position - 1).getId());
			intent.putExtras(args);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
		switch (async_tag) {
			case ASYNC_GET_ACT_LIST:
				// The body is parsed only when commonHandleHttpError returns true. Otherwise the
				// failure panel appears, but only if nothing has loaded yet.
				if (commonHandleHttpError(httpTask, commonRespInfo)) {
					try {
						mPageModule = JSON.parseObject(commonRespInfo.data, PageModel.class);

						// 返回的json中的数据
						List<ActModel> list = JSON.parseArray(mPageModule.getList(), ActModel.class);

						// Later page loads run without the dialog.
						isShowDialog = false;

						if (isClear) {
							mActs.clear();
							isClear = false;
						}

						mActs.addAll(list);
						mAdapterAct.notifyDataSetChanged();

						// The check uses the whole accumulated list. An empty later page therefore
						// keeps earlier rows visible; only an empty first result shows no_data.
						if (mActs.size() == 0) {
							xListView.setVisibility(View.GONE);
							loadfailed.setVisibility(View.VISIBLE);
							loadfailed_msg.setText(R.string.no_data);
							loadfailed_msg.setVisibility(View.VISIBLE);
						} else {
							xListView.setVisibility(View.VISIBLE);
							loadfailed.setVisibility(View.GONE);
							loadfailed_msg.setVisibility(View.GONE);
						}

						// Pull-to-load stays off on the last page, so onLoadMore is not triggered
						// again.
						if (mPageModule.hasNextPage()) {
							xListView.setPullLoadEnable(true);
						} else {
							xListView.setPullLoadEnable(false);
						}

					} catch (Exception e) {
						// A parse failure shows loadfailed only when no rows are on screen; rows
						// that already loaded stay visible.
						if (mActs.size() == 0) {
							xListView.setVisibility(View.GONE);
							loadfailed.setVisibility(View.VISIBLE);
							loadfailed_msg.setText(R.string.loadfailed);
							loadfailed_msg.setVisibility(View.VISIBLE);
						}
					}
				} else {
					if (mActs.size() == 0) {
						xListView.setVisibility(View.GONE);
						loadfailed.setVisibility(View.VISIBLE);
						loadfailed_msg.setText(R.string.loadfailed);
						loadfailed_msg.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:

				break;
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Hides the failure panel before each request; userDoInUI shows it again if the list is
		// still empty.
		loadfailed.setVisibility(View.GONE);

		mRequestParams = getRequestParams();
		loadData(ASYNC_GET_ACT_LIST,
				HttpRequest.HttpMethod.POST,
				"http://demo.mimi.example/mobile/act/personalActList",
				mRequestParams,
				isShowDialog,
				true);
	}

	@Override
	public void onClick(View arg0) {
	}

	/**
	 * Builds the POST body. Each filter field is added only when it is non-empty, so the server
	 * sees just the active filter group. status starts as "1" and is always sent.
	 */
	private RequestParams getRequestParams() {
		RequestParams requestParams = new RequestParams();
		if (storeId != null && !"".equals(storeId)) {
			requestParams.addBodyParameter("storeId", storeId);// 店铺id
		}

		if (storeType != null && !"".equals(storeType)) {
			requestParams.addBodyParameter("storeType", storeType);
		}

		if (!"".equals(areaId)) {
			requestParams.addBodyParameter("areaId", areaId);
		}

		if (!"".equals(cityId)) {
			requestParams.addBodyParameter("cityId", cityId);
		}

		if (!"".equals(status)) {
			requestParams.addBodyParameter("status", status);
		}

		if (!"".equals(order)) {
			requestParams.addBodyParameter("order", order);
		}

		if (!"".equals(lng)) {
			requestParams.addBodyParameter("lng", lng);
		}

		if (!"".equals(lat)) {
			requestParams.addBodyParameter("lat", lat);
		}

		// Sends "1" when there is no page model, otherwise the server-reported next page. For
		// example, if the last response's getNextPage is 3, the body carries page=3.
		requestParams.addBodyParameter("page", mPageModule == null ? "1" : "" + mPageModule.getNextPage());

		return requestParams;
	}
}
