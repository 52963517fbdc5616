/*
 * Shows a paged list of activities fetched by POST with status "1", order "10" and the device
 * coordinates. onCreateView sets up the title bar and list, seeds order and location, then calls
 * onLoadMore for page 1. userDoInUI parses each reply into mActs, switches between the list and a
 * no-data or failure message, and turns pull-to-load-more on while more pages remain. Tapping a
 * row opens the activity detail screen with that row's id.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class FindActFragment extends  BaseListFragment implements View.OnClickListener, XListView.IXListViewListener{
	/**
	 * Tag passed to loadData and checked in userDoInUI to pick out this request's reply.
	 */
	private static final int ASYNC_GET_ACT_LIST=0;
	
	@ViewInject(R.id.loadfailed) private LinearLayout loadfailed;
	@ViewInject(R.id.loadfailed_msg) private TextView loadfailed_msg;
	@ViewInject(android.R.id.list) private XListView xListView;
	@ViewInject(R.id.title_bar) private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;
	private String order="";
	private String lng="";
	private String lat="";
	/**
	 * Last parsed page; null makes getRequestParams ask for page 1.
	 */
	private PageModel mPageModule;
	private RequestParams mRequestParams;
	private BaseAdapter mAdapterAct;
	private List<ActModel> mActs=new ArrayList<ActModel>();
    private MiMiApplication mMiMiApplication=MiMiApplication.getInstance();
    private Boolean isClear=false;
    private boolean isShowDialog=true;
    /**
     * Each filter value is sent only when non-empty; status keeps "1" in this class.
     */
    private String status="1";
    private String require="";
    private String st="";
    private String un="";
    private String ck="";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_list, null);
		ViewUtils.inject(this, view); // 注入view和事件
		initTitleBar();
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		mAdapterAct = new ActAdapter(getActivity(), mActs);
		setListAdapter(mAdapterAct);
		// Location and order are seeded before the first request, so page 1 is already filtered.
		lat=mMiMiApplication.getLocalLat();
		lng=mMiMiApplication.getLocalLng();
		order="10";
		onLoadMore();
		return view;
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
		titleBarViewController.title.setText("发现活动");
		titleBarViewController.title.setVisibility(View.VISIBLE);
	}
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		try{
			Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(
					getActivity(), ActDetailFragmentNew.class);
			Bundle args=new Bundle();
			// List positions run one ahead of mActs indexes, so position 1 passes mActs.get(0)'s
			// id; any exception is caught and no screen opens.
			args.putString("TAG_ARG_ACT_ID", mActs.get(position-1).getId());
			intent.putExtras(args);
			startActivity(intent);
		}catch(Exception e){
			
		}
	}
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_GET_ACT_LIST) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				try{
					mPageModule = JSON.parseObject(commonRespInfo.data,PageModel.class);
					// The page's list field is parsed a second time, into activity models.
					List<ActModel> list=JSON.parseArray(mPageModule.getList(), ActModel.class);
					isShowDialog=false;
					// Nothing in this class sets isClear to true, so each reply's rows are
					// appended to mActs.
					if(isClear){
						mActs.clear();
						isClear=false;
					}
					mActs.addAll(list);
					mAdapterAct.notifyDataSetChanged();
					if(mActs.size()==0){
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
					// Load-more stays enabled only while the page reports another page.
					if(mPageModule.hasNextPage()){
						xListView.setPullLoadEnable(true);
					}else{
						xListView.setPullLoadEnable(false);
					}
				}catch(Exception e){
					// On a parse error the failure message shows only if no rows are listed yet.
					if(mActs.size()==0){
						xListView.setVisibility(View.GONE);
						loadfailed.setVisibility(View.VISIBLE);
						loadfailed_msg.setText(R.string.loadfailed);
						loadfailed_msg.setVisibility(View.VISIBLE);
					}
				}
			}else{
				if(mActs.size()==0){
					xListView.setVisibility(View.GONE);
					loadfailed.setVisibility(View.VISIBLE);
					loadfailed_msg.setText(R.string.loadfailed);
					loadfailed_msg.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	/**
	 * Pull-to-refresh is disabled in onCreateView, so this callback is empty.
	 */
	@Override
	public void onRefresh() {
		
	}
	@Override
	public void onLoadMore() {
		loadfailed.setVisibility(View.GONE);
		mRequestParams=getRequestParams();
		// Dialog display follows isShowDialog, which becomes false after the first parsed reply.
		loadData(ASYNC_GET_ACT_LIST, HttpRequest.HttpMethod.POST,"http://demo.shopapp.example/mobile/act/personalActList", mRequestParams, isShowDialog,true);
	}
	private RequestParams getRequestParams(){
		RequestParams params = new RequestParams();
		if(!"".equals(status)){
			params.addBodyParameter("status", status);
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
		// Example: after a reply whose getNextPage() is 2, the next request sends page=2.
		params.addBodyParameter("page", mPageModule==null?"1":(mPageModule.getNextPage()+""));
		return params;
	}
	/**
	 * No view in this class registers the fragment as its click listener.
	 */
	@Override
	public void onClick(View v) {
	}

}
