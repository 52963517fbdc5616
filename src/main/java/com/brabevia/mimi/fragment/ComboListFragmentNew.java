/*
 * Shows a paged list of combo packages fetched by POST. The filter depends on how the screen was
 * opened: by store, by device location, or by city, area and store type. onCreateView reads the
 * launch intent's from-type, builds the title bar and both pickers, seeds the filter fields and
 * calls onLoadMore for the first page. getRequestParams turns the filter fields and mPageModule
 * into a request body, and userDoInUI parses the reply and appends its rows to mCombos or replaces
 * them. Choosing an area or store type clears mPageModule and sets isClear, so the next reply
 * replaces the list instead of adding to it.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.adapters.ComboAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.AreaModel;
import com.brabevia.mimi.model.CityModel;
import com.brabevia.mimi.model.ComboModel;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.ui.IntentFrom;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class ComboListFragmentNew extends  BaseListFragment implements View.OnClickListener,XListView.IXListViewListener{
	/**
	 * Tag passed to loadData and checked again in userDoInUI so only this request's reply is
	 * handled here.
	 */
	private static final int ASYNC_GET_COMBO_LIST=0;
	
	@ViewInject(R.id.loadfailed) private LinearLayout loadfailed;
	@ViewInject(R.id.loadfailed_msg) private TextView loadfailed_msg;
	@ViewInject(R.id.store_type_all) private TextView store_type_all;
	@ViewInject(R.id.store_type_ktv) private TextView store_type_ktv;
	@ViewInject(R.id.store_type_night_club) private TextView store_type_night_club;
	@ViewInject(R.id.store_type_bar) private TextView store_type_bar;
	@ViewInject(R.id.store_type_footbath) private TextView store_type_footbath;
	@ViewInject(R.id.store_type_midnightroom) private TextView store_type_midnightroom;
	@ViewInject(R.id.store_type_restaurent) private TextView store_type_restaurent;
	@ViewInject(android.R.id.list) private XListView xListView;
	@ViewInject(R.id.title_bar) private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;
	/**
	 * Filter values sent as POST body parameters; an empty string means getRequestParams leaves
	 * that parameter out.
	 */
	private String storeType="";
	private String cityId="";
	private String areaId="";
	private String order="";
	private String lng="";
	private String lat="";
	/**
	 * Last parsed page of results; null makes the next request ask for page 1.
	 */
	private PageModel mPageModule;
	private RequestParams mRequestParams;
	private BaseAdapter mAdapterCombo;
	private List<ComboModel> mCombos=new ArrayList<ComboModel>();
    private MiMiApplication mMiMiApplication=MiMiApplication.getInstance();
    private PopupWindow mPopupWindowStoreType;
    private ListPopupWindow mCityPopupWindow;
    private List <AreaModel>mAreas=new ArrayList<AreaModel>();
    private BaseAdapter mCityAdapter;
    /**
     * Set when a filter changes so the next successful reply clears mCombos before adding its
     * rows.
     */
    private Boolean isClear=false;
    /**
     * Passed to loadData as its dialog flag: true for the first load and after each filter change,
     * false once a reply has been parsed.
     */
    private boolean isShowDialog=true;
    private CityModel mCity;
    private View popupView;
    private String storeId="";
    private String fromType="";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_list, null);
		ViewUtils.inject(this, view); // 注入view和事件
		// The store-type popup layout is inflated and injected on its own so the store_type_*
		// fields bind to views inside the popup, not the list layout.
		popupView= inflater.inflate(R.layout.popup_store_type, null);
		ViewUtils.inject(this, popupView); // 注入view和事件
		mCity=mMiMiApplication.getMyCity();
		// The area picker reads this list directly, and its click handler treats position 0 as the
		// whole city.
		mAreas=MiMiApplication.getAllAreasWithCityName(mCity);
		Intent intent=getActivity().getIntent();
		fromType=intent.getStringExtra(IntentFrom.FROM_TYPE);
		// A missing extra becomes "" so the equals checks below cannot run on null.
		if(fromType==null||fromType.equals("")){
			fromType="";
		}
		initTitleBar();
		initPopupWindowStoreType(popupView);
		initPopupWindowListener();
		initCityPopupWindow();
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		mAdapterCombo = new ComboAdapter(getActivity(), mCombos);
		setListAdapter(mAdapterCombo);
		// Only one scope is seeded: the store id from the intent, the device coordinates for the
		// nearby list, or otherwise the current city id.
		if(fromType.equals(IntentFrom.LIST_FROM_STORE)){
			storeId=getActivity().getIntent().getStringExtra("storeId");
		}else if(fromType.equals(IntentFrom.LIST_FROM_NEARBY)){
			lat=mMiMiApplication.getLocalLat();
			lng=mMiMiApplication.getLocalLng();
		}else{
			cityId=mCity.getId().toString();
		}
		// First fetch; mPageModule is still null, so page 1 is requested with the dialog shown.
		onLoadMore();
		return view;
	}
	public void initPopupWindowListener(){
		store_type_all.setOnClickListener(this);
		store_type_ktv.setOnClickListener(this);
		store_type_night_club.setOnClickListener(this);
		store_type_bar.setOnClickListener(this);
		store_type_footbath.setOnClickListener(this);
		store_type_midnightroom.setOnClickListener(this);
		store_type_restaurent.setOnClickListener(this);
	}
	public void initPopupWindowStoreType(View popupView){
		// The last argument makes the popup focusable, and a background drawable is set so it has
		// a window background.
		mPopupWindowStoreType=new PopupWindow(popupView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		mPopupWindowStoreType.setTouchable(true);
		mPopupWindowStoreType.setOutsideTouchable(false);
		mPopupWindowStoreType.setBackgroundDrawable(new BitmapDrawable());
	}
	private void initCityPopupWindow() {
		mCityPopupWindow = new ListPopupWindow(getActivity());
		mCityPopupWindow.setAnchorView(titleBarView);
		mCityPopupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		mCityPopupWindow.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		Drawable backgroundDrawable=getResources().getDrawable(R.color.white);
		mCityPopupWindow.setBackgroundDrawable(backgroundDrawable);
		mCityPopupWindow.setModal(true);
		mCityPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any area choice restarts paging from page 1 and makes the reply replace the
				// current rows.
				mPageModule=null;
				isClear=true;
				isShowDialog=true;
				// Example: position 0 sends cityId with no areaId, while position 3 sends the id
				// of mAreas.get(3) as areaId with no cityId, so the two are never sent together.
				if(position==0){
					cityId=mCity.getId()+"";
					areaId="";
					titleBarViewController.area.setText(mCity.getCityName());
				}else{
					cityId="";
					areaId=mAreas.get(position).getId().toString();
					titleBarViewController.area.setText(mAreas.get(position).getAreaName());
				}
				// Fetches before dismissing; the dialog shows because isShowDialog was just set to
				// true.
				onLoadMore();
				mCityPopupWindow.dismiss();
			}
		});
		mCityAdapter=new BaseAdapter(){
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				// Inflates a new row on each call instead of reusing convertView; getItem and
				// getItemId return placeholders because the click handler reads mAreas by
				// position.
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.city_item, null);
				TextView tv = (TextView) view.findViewById(android.R.id.text1);
				tv.setText(mAreas.get(position).getAreaName());
				return view;
			}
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
				return mAreas.size() ;
			}
		};
		mCityPopupWindow.setAdapter(mCityAdapter);
	}
	public void initTitleBar(){
		titleBarViewController=new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();				
			}
		});
		titleBarViewController.title.setText("套餐");
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.area.setText(mCity.getCityName());
		titleBarViewController.area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCityPopupWindow.show();
			}
		});
		
		// only the list opened from the index page shows the area and store type pickers
		if(fromType!=null&&fromType.equals(IntentFrom.LIST_FROM_STORE)){
			
		}else if(fromType!=null&&fromType.equals(IntentFrom.LIST_FROM_NEARBY)){
			
		}else if (fromType!=null&&fromType.equals(IntentFrom.LIST_FROM_INDEX)) {
			titleBarViewController.area.setVisibility(View.VISIBLE);
			titleBarViewController.popup_btn1.setVisibility(View.VISIBLE);
			titleBarViewController.popup_btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Opens the popup under the title bar, moved right by the screen width minus
					// the popup's width so its right edge meets the screen edge.
					mPopupWindowStoreType.showAsDropDown(titleBarView, mMiMiApplication.getScreenWidth()-popupView.getWidth(), 0);
				}
			});
		}
	}
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		try{
			Intent intent = new Intent(getActivity(),FragmentContainerActivity.class);
			intent.putExtra("FRAGMENT_CLASS_NAME", ComboDetailFragmentNew.class.getName());
			// List positions run one ahead of mCombos indexes, so position 1 opens mCombos.get(0);
			// any exception, such as an out-of-range index, is caught and nothing opens.
			intent.putExtra("id",mCombos.get(position-1).getId());
			startActivity(intent);
		}catch(Exception e){
			
		}
		
	}
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_GET_COMBO_LIST) {
			// commonHandleHttpError returning true is taken to mean the reply can be parsed.
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				try{
					mPageModule = JSON.parseObject(commonRespInfo.data,PageModel.class);
					// The page's list field is parsed a second time, into combo models.
					List<ComboModel> list=JSON.parseArray(mPageModule.getList(), ComboModel.class);
					isShowDialog=false;
					// After a filter change the old rows are dropped once; otherwise load-more
					// appends the new page.
					if(isClear){
						mCombos.clear();
						isClear=false;
					}
					mCombos.addAll(list);
					mAdapterCombo.notifyDataSetChanged();
					// An empty result after merging hides the list and shows the no-data message.
					if(mCombos.size()==0){
						xListView.setVisibility(View.GONE);
						loadfailed.setVisibility(View.VISIBLE);
						loadfailed_msg.setText(R.string.no_data);
						loadfailed_msg.setVisibility(View.VISIBLE);
					}
					else{
						xListView.setVisibility(View.VISIBLE);
						loadfailed.setVisibility(View.GONE);
						loadfailed_msg.setVisibility(View.GONE);
					}
					// Pull-to-load-more stays enabled only while the parsed page reports a further
					// page.
					if(mPageModule.hasNextPage()){
						xListView.setPullLoadEnable(true);
					}else{
						xListView.setPullLoadEnable(false);
					}
				}catch(Exception e){
					// A parse failure shows the failure message only when nothing is listed yet;
					// rows already shown stay visible.
					if(mCombos.size()==0){
						xListView.setVisibility(View.GONE);
						loadfailed.setVisibility(View.VISIBLE);
						loadfailed_msg.setText(R.string.loadfailed);
						loadfailed_msg.setVisibility(View.VISIBLE);
					}
				}
			}else{
				// HTTP errors are handled the same way: the failure message appears only over an
				// empty list.
				if(mCombos.size()==0){
					xListView.setVisibility(View.GONE);
					loadfailed.setVisibility(View.VISIBLE);
					loadfailed_msg.setText(R.string.loadfailed);
					loadfailed_msg.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	/**
	 * Pull-to-refresh is turned off in onCreateView, so this callback has no body.
	 */
	@Override
	public void onRefresh() {
		
	}
	/**
	 * Serves both the first load and each pull-to-load-more; the page number comes from
	 * getRequestParams.
	 */
	@Override
	public void onLoadMore() {
		loadfailed.setVisibility(View.GONE);
		mRequestParams=getRequestParams();
		loadData(ASYNC_GET_COMBO_LIST, HttpRequest.HttpMethod.POST,"http://demo.shopapp.example/mobile/store/comboList", mRequestParams, isShowDialog,true);
	}
	private RequestParams getRequestParams(){
		RequestParams params = new RequestParams();
		
		// storeId and storeType are checked for null as well, because storeId comes from
		// getStringExtra.
		if(storeId!=null&&!"".equals(storeId)){
			params.addBodyParameter("storeId", storeId);
		}
		if(storeType!=null&&!"".equals(storeType)){
			params.addBodyParameter("storeType", storeType);
		}
		if(!"".equals(areaId)){
			params.addBodyParameter("areaId", areaId);
		}
		if(!"".equals(cityId)){
			params.addBodyParameter("cityId", cityId);
		}
		if(!"".equals(order)){
			params.addBodyParameter("order", order);
		}
		if(!"".equals(lng)){
			params.addBodyParameter("lng", lng);
		}
		if(!"".equals(lat)){
			params.addBodyParameter("lat", lat);
		}		
		// Example: after a reply whose getNextPage() is 3, the body carries page=3; after a filter
		// reset it carries page=1.
		params.addBodyParameter("page", mPageModule==null?"1":(mPageModule.getNextPage()+""));
		return params;
	}
	@Override
	public void onClick(View v) {
		// Each store-type button sets its code ("" for all, "1" to "6" for the others) and reloads
		// from page 1; any other view only clears storeType and does not reload.
		switch(v.getId()){
			case R.id.store_type_all:
				storeType="";
				popupLoadMore();
				break;
			case R.id.store_type_ktv:
				storeType="1";
				popupLoadMore();
				break;
			case R.id.store_type_night_club:
				storeType="2";
				popupLoadMore();
				break;
			case R.id.store_type_bar:
				storeType="3";
				popupLoadMore();
				break;
			case R.id.store_type_footbath:
				storeType="4";
				popupLoadMore();
				break;
			case R.id.store_type_midnightroom:
				storeType="5";
				popupLoadMore();
				break;
			case R.id.store_type_restaurent:
				storeType="6";
				popupLoadMore();
				break;
			default:
				storeType="";
		}
	}
	/**
	 * Paging state is reset before onLoadMore, because onLoadMore reads mPageModule and
	 * isShowDialog to build the request.
	 */
	public void popupLoadMore(){
		mPageModule=null;
		isClear=true;
		isShowDialog=true;
		mPopupWindowStoreType.dismiss();
		onLoadMore();
	}
}
