/*
 * Shows a paged list of circles under a title bar whose button opens a type-filter popup.
 * onCreateView wires up the list and the popup, then onLoadMore posts the first page request.
 * userDoInUI receives each page, appends it to mGroups, switches between the list and the empty or
 * failure panel, and enables pull-to-load only while the server reports a next page. Picking a
 * filter through onClick and popupLoadMore resets paging and marks the list to be replaced when
 * the next page arrives. Tapping a row asks the server about that circle, and the reply code
 * decides whether the detail screen or the chat screen opens.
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
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.adapters.GroupAdapterNew;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.CircleModel;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现频道——圈子列表
 * 
 */
public class FindCircleFragment extends BaseListFragment implements
		View.OnClickListener,XListView.IXListViewListener {

	/**
	 * Rebuilt by each onLoadMore call from the current filter, order, location and page.
	 */
	private RequestParams mRequestParams;
	@ViewInject(R.id.store_type_all) private TextView store_type_all;
	@ViewInject(R.id.store_type_ktv) private TextView store_type_ktv;
	@ViewInject(R.id.store_type_night_club) private TextView store_type_night_club;
	@ViewInject(R.id.store_type_bar) private TextView store_type_bar;
	@ViewInject(R.id.store_type_footbath) private TextView store_type_footbath;
	@ViewInject(R.id.store_type_midnightroom) private TextView store_type_midnightroom;
	@ViewInject(R.id.store_type_restaurent) private TextView store_type_restaurent;
	@ViewInject(R.id.loadfailed) private LinearLayout loadfailed;
	@ViewInject(R.id.loadfailed_msg) private TextView loadfailed_msg;
	
	private PopupWindow mPopupWindowStoreType;  //商家类型
	
	private View popupView;
	/**
	 * Group type code sent as groupType; empty means no filter, and the parameter is then left out
	 * of the request.
	 */
	private String storeType = "";
	private String order = "";
	private String lng  = "";
	private String lat  = "";
	@ViewInject(R.id.title_bar) 
	private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;
	@ViewInject(android.R.id.list) 
	private XListView xListView;
	
	/**
	 * Shared with the adapter, which reads it directly, so it is only changed in place and
	 * followed by notifyDataSetChanged.
	 */
	private List<CircleModel> mGroups =new ArrayList<CircleModel>();
	private BaseAdapter mAdapterGroup;
	/**
	 * Last parsed page; null makes the next request ask for page 1, otherwise that page's next
	 * page number is sent.
	 */
	private PageModel mPageModule;
	
	private MiMiApplication mMiMiApplication = MiMiApplication.getInstance();
	
	/**
	 * Set by a filter change so the next successful list response replaces mGroups instead of
	 * extending it.
	 */
	private Boolean isClear = false;
	private static final int ASYNC_GET_GROUP_LIST = 0;
	private static final int CHECK_IS_ADD = 100;
	/**
	 * True for the first load and after each filter change; false once a page has been parsed, so
	 * later pages load without the dialog.
	 */
	private boolean isShowDialog = true;  //是否显示等待框

	//点击跳转
	private CircleModel currentCircle;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_list, null);
		// Two injections are needed: the list layout fills the title bar, list and failure views,
		// and the popup layout fills the store_type buttons. Both must run before
		// initPopupWindowListener touches those buttons.
		ViewUtils.inject(this, view);
		
		popupView = inflater.inflate(R.layout.popup_store_type,null);
		ViewUtils.inject(this,popupView);
		
		initTitleBar();
		initPopupWindowStoreType(popupView);
		initPopupWindowListener();
		// Paging starts off; userDoInUI turns pull-to-load on once a page says more exist.
		// Pull-to-refresh stays off, so onRefresh is never relied on.
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		// Image loading pauses during flings but keeps running during ordinary scrolling.
		xListView.setOnScrollListener(new PauseOnScrollListener(
				MiMiApplication.getGlobalBitmapUtils(), false, true));
		
		mAdapterGroup = new GroupAdapterNew(getActivity(), mGroups);
		setListAdapter(mAdapterGroup);
		
	    // Location and sort order must be set before the first request because getRequestParams
	    // reads them; order is never changed after this point.
	    lat =  mMiMiApplication.getLocalLat();
	    lng = mMiMiApplication.getLocalLng();
	    order = "41";
	    onLoadMore();
		return view;
	}

	/**
	 * 设置点击事件
	 */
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
		// Focusable popup sized to its content.
		mPopupWindowStoreType = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindowStoreType.setTouchable(true);
		mPopupWindowStoreType.setOutsideTouchable(false);
		mPopupWindowStoreType.setBackgroundDrawable(new BitmapDrawable());// 加了这句才能点击其他地方可以消失popup
	}
	/**
	 * 初始化Titlebar
	 */
	public void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.goneAllViews();
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		titleBarViewController.title.setText("发现圈子");
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.popup_btn3.setVisibility(View.VISIBLE);
		titleBarViewController.popup_btn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Shifts the popup right so its right edge sits 20 px short of the screen width;
				// for example, a screen 1080 wide and a popup 300 wide give an x offset of 760.
				mPopupWindowStoreType.showAsDropDown(titleBarView, mMiMiApplication.getScreenWidth()-popupView.getWidth()-20,0);
			}
		});
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		try {

			// Row positions run one ahead of mGroups, so position 1 is the first circle. Any
			// exception, such as an out-of-range index, ends the click silently with no request
			// sent.
			currentCircle = mGroups.get(position - 1);

			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("groupId", currentCircle.getId());

			requestParams.addBodyParameter("token", MiMiApplication.getInstance().getToken());
			loadData(CHECK_IS_ADD, HttpRequest.HttpMethod.POST, "http://demo.appserver.example/mobile/group/groupMsgList",
					requestParams, true, false);
		} catch (Exception e) {

		}
	}
	
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_GET_GROUP_LIST) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				try {
					// data holds a page object whose list field is itself a JSON array string,
					// which is parsed a second time into circles.
					mPageModule = JSON.parseObject(commonRespInfo.data,PageModel.class);
					List<CircleModel> list = JSON.parseArray(mPageModule.getList(), CircleModel.class);
					isShowDialog = false;
					// The clear happens only once a response has parsed, so the old rows stay on
					// screen while a filtered load is in flight.
					if(isClear){
						mGroups.clear();
						isClear = false;

					}
					mGroups.addAll(list);
					mAdapterGroup.notifyDataSetChanged();
					
					// Checked after merging, so the no-data panel appears only when the whole list
					// is empty, not merely this page.
					if(mGroups.size() == 0){

						xListView.setVisibility(View.GONE);
						loadfailed.setVisibility(View.VISIBLE);
						loadfailed_msg.setText(R.string.no_data);
						loadfailed_msg.setVisibility(View.VISIBLE);

					}else{
						xListView.setVisibility(View.VISIBLE);
						loadfailed.setVisibility(View.GONE);
						loadfailed_msg.setVisibility(View.GONE);

					}
					
					// Decides whether pulling up can call onLoadMore again; on the last page,
					// loading further is switched off.
					if (mPageModule.hasNextPage()) {
						
						xListView.setPullLoadEnable(true);

					} else {

						xListView.setPullLoadEnable(false);

					}
				} catch (Exception e) {

					// When parsing fails, circles already shown stay visible; the failure panel
					// appears only when there is nothing to show.
					if(mGroups.size() == 0){
						xListView.setVisibility(View.GONE);
						loadfailed.setVisibility(View.VISIBLE);
						loadfailed_msg.setText(R.string.loadfailed);
						loadfailed_msg.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// Same rule for errors caught by commonHandleHttpError: an existing list is left
				// as it was.
				if(mGroups.size() == 0){
					xListView.setVisibility(View.GONE);
					loadfailed.setVisibility(View.VISIBLE);
					loadfailed_msg.setText(R.string.loadfailed);
					loadfailed_msg.setVisibility(View.VISIBLE);
				}
			}
		} else if (async_tag == CHECK_IS_ADD) {
		
			if (commonHandleHttpError(httpTask, commonRespInfo)) {

				// isMyJoin is "1" for the detail screen and "2" for the chat screen; any other
				// reply code opens nothing.
				String isMyJoin = "1";
				if (commonRespInfo.respCode.equals("7")) {	//圈子详情页，未加入
					Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), CircleDetailFragmentNew.class);
					Bundle args = new Bundle();
					// The circle travels inside the FRAGMENT_ARGUMENTS bundle, while isMyJoin goes
					// as a separate intent extra.
					args.putSerializable("currentCircle", currentCircle);
					intent.putExtra("FRAGMENT_ARGUMENTS", args);
					intent.putExtra("isMyJoin", isMyJoin);
					startActivity(intent);
				}
				else if(commonRespInfo.respCode.equals("1")){  //圈子聊天页，已加入
					isMyJoin = "2";
					Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), CircleChatFragment.class);
					Bundle args = new Bundle();
					args.putSerializable("currentCircle", currentCircle);
					intent.putExtra("FRAGMENT_ARGUMENTS", args);
					intent.putExtra("isMyJoin", isMyJoin);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Left empty; pull-to-refresh is disabled in onCreateView.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Hides the failure panel before each request; userDoInUI shows it again if the list is
		// still empty afterwards.
		loadfailed.setVisibility(View.GONE);
		mRequestParams = getRequestParams();
		loadData(ASYNC_GET_GROUP_LIST, HttpRequest.HttpMethod.POST, "http://demo.appserver.example/mobile/group/groupList",
				mRequestParams, isShowDialog, true);
	}
	
	/**
	 * 获取请求参数对象
	 * @return
	 */
	private RequestParams getRequestParams() {
		RequestParams requestParams = new RequestParams();
		// Only storeType is checked for null; the other fields are compared only against the empty
		// string.
		if (storeType != null && !"".equals(storeType)) {
			requestParams.addBodyParameter("groupType",storeType);
		}
		if (!"".equals(order)) {
			requestParams.addBodyParameter("order",order);
		}

		if (!"".equals(lng)) {
			requestParams.addBodyParameter("lng",lng);
		}

		if (!"".equals(lat)) {
			requestParams.addBodyParameter("lat",lat);
		}

		// Example: after a page whose next page is 3, this sends page=3. After popupLoadMore sets
		// mPageModule to null, it sends page=1 again.
		requestParams.addBodyParameter("page",mPageModule == null ? "1" : "" + mPageModule.getNextPage());
		return requestParams;
	}
	/**
	 * 刷新界面
	 */
	@Override
	public void onClick(View v) {
		// Each type button sets its code, "1" to "6", or empty for all, then reloads from page 1.
		switch (v.getId()) {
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
		// Any other view only clears the filter without reloading, so the shown list keeps its old
		// type until the next load.
		default:
			storeType = "";
			break;
		}
	}
	
	/**
	 * 弹出窗口加载更多
	 */
	public void popupLoadMore() {
		// Order matters: mPageModule and isClear must be reset before onLoadMore runs, so the
		// request asks for page 1 and the response replaces the old rows.
		mPageModule = null;
		isClear = true;
		isShowDialog = true;
		mPopupWindowStoreType.dismiss();
		onLoadMore();
	}
}
