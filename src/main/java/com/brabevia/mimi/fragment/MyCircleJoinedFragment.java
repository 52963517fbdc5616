/*
 * Shows a paged list of circles from the iJoinGroupList endpoint, sending the app token with each
 * request. Every onResume reloads page "1", and onLoadMore asks for the page after pageModule.
 * userDoInUI snapshots and clears mLoadingMore, then either replaces or appends to mCircles, which
 * the adapter reads directly. Pull-to-refresh is disabled and onRefresh does nothing, so resuming
 * is the only way the list reloads. A tap opens the circle's chat, and the title bar offers a
 * create form and a back button.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.adapters.GroupAdapterNew;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.CircleModel;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.ui.TitleBarAttention;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;
import com.brabevia.mimi.widget.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

//我加入的圈子
public class MyCircleJoinedFragment extends BaseListFragment implements IXListViewListener,TitleBarAttention {

	@ViewInject(android.R.id.list)
	private XListView mXListView;
	
	private BaseAdapter mCircleAdapter;
	/**
	 * Shared with the adapter built in onCreate; changes need notifyDataSetChanged.
	 */
	List<CircleModel> mCircles= new ArrayList<CircleModel>();
	private static final int ASYNC_NUM_I_JOIN_GROUP_LIST = 1005;
	private PageModel pageModule;
	/**
	 * Set by onLoadMore and cleared by onResume and by every list response.
	 */
	private boolean mLoadingMore = false;
	
	@ViewInject(R.id.loadfailed)
	private LinearLayout loadfailed;
	@ViewInject(R.id.loadfailed_msg)
	private TextView loadfailed_msg;
	
	private String isMyJoin;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.old_my_circle_list, null);
		ViewUtils.inject(this,view);
		
		isMyJoin = this.getActivity().getIntent().getStringExtra("isMyJoin");
		
		// Pull-to-refresh is off, matching the empty onRefresh.
		mXListView.setPullRefreshEnable(false);
        mXListView.setPullLoadEnable(false);
        mXListView.setXListViewListener(this);
		return view;
	}
	
    @Override
    public void onResume() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", MiMiApplication.getInstance().getToken());
        params.addBodyParameter("page", "1");
        mLoadingMore = false;
        // Runs on every resume, so returning from the chat reloads page one and replaces the list.
        this.loadData(ASYNC_NUM_I_JOIN_GROUP_LIST, HttpMethod.POST, "http://demo.app.example/mobile/group/iJoinGroupList", params, true,false);
        super.onResume();
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mCircleAdapter = new GroupAdapterNew(getActivity(),mCircles);
		setListAdapter(mCircleAdapter);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position,
			long id) {
		Intent intent = new Intent(getActivity(), FragmentContainerActivity.class);
		intent.putExtra("FRAGMENT_CLASS_NAME", CircleChatFragment.class.getName());

		Bundle bundle = new Bundle();
		
		// Position 1 maps to mCircles.get(0), because of the one-row shift.
		CircleModel circle = mCircles.get(position-1);
		bundle.putSerializable("currentCircle",circle);
		intent.putExtra("FRAGMENT_ARGUMENTS", bundle);
        // isMyJoin goes on the intent itself, not into the FRAGMENT_ARGUMENTS bundle.
        intent.putExtra("isMyJoin", isMyJoin);
		
		startActivity(intent);
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo){
		if (async_tag == ASYNC_NUM_I_JOIN_GROUP_LIST){
			// The flag is captured and cleared before the error check, so a failed page still
			// resets it and the next resume is not treated as an append.
			boolean isLoadMore = mLoadingMore;
			mLoadingMore = false;
			if(!commonHandleHttpError(httpTask, commonRespInfo)){
				return;
			}
			if("1".equals(commonRespInfo.respCode)){
				pageModule= JSON.parseObject(commonRespInfo.data, PageModel.class);
				
				List<CircleModel> pageCircles = JSON.parseArray(pageModule.getList(),CircleModel.class);
				// Only a non-load-more reply clears the list; a load-more page extends it.
				if(!isLoadMore && !mCircles.isEmpty()){
					mCircles.clear();
				}
				mCircles.addAll(pageCircles);
				mCircleAdapter.notifyDataSetChanged(); // 刷新圈子列表
				if(pageModule.hasNextPage()){
					mXListView.setPullLoadEnable(true);
				}else{
					mXListView.setPullLoadEnable(false);
				}
				// The empty case reuses the load-failed views to show a no-circles message instead
				// of the list.
				if(mCircles.isEmpty()){
					mXListView.setVisibility(View.GONE);
					loadfailed.setVisibility(View.VISIBLE);
					loadfailed_msg.setVisibility(View.VISIBLE);
					loadfailed_msg.setText("暂无加入的圈子哦~");
				}else{
					mXListView.setVisibility(View.VISIBLE);
					loadfailed.setVisibility(View.GONE);
					loadfailed_msg.setVisibility(View.GONE);
				}
			}else{
				showToast(commonRespInfo.respMsg);
			}				
		}
	}
	
	@Override
	public void onRefresh() {//下拉刷新
		
	}
	@Override
	public void onLoadMore() {
        RequestParams params = new RequestParams();
        // Requests page "0" when no page has been parsed yet, otherwise the page pageModule names
        // as next.
        params.addBodyParameter("page",String.valueOf((pageModule == null ? 0 : pageModule.getNextPage())));
        mLoadingMore = true;
        
        this.loadData(ASYNC_NUM_I_JOIN_GROUP_LIST, HttpMethod.POST, "http://demo.app.example/mobile/group/iJoinGroupList", params, false, false);
	}
	
	/**
	 * Application singleton, captured at construction and read by the create button.
	 */
	private MiMiApplication mMiMiApplication = MiMiApplication.getInstance();
	@Override
	public void initTitleBar(
			TitleBarViewControllerNew titleBarViewControllerNew) {
		titleBarViewControllerNew.goneAllViews();
		titleBarViewControllerNew.title.setText("我的圈子");
		titleBarViewControllerNew.title.setVisibility(View.VISIBLE);
		titleBarViewControllerNew.to_page.setText("创建");
		titleBarViewControllerNew.to_page.setVisibility(View.VISIBLE);

		titleBarViewControllerNew.to_page.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				boolean necessaryArgsIsNull = false;
				// A missing or empty store-type list blocks creation and shows a message instead.
				if (mMiMiApplication.getStoreTypes()== null || mMiMiApplication.getStoreTypes().size() == 0) {
					showToast("获取店铺类型信息出错，请稍后重试");
					necessaryArgsIsNull = true;
				}
				if (!necessaryArgsIsNull){
					Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), CircleCreateFragment.class);
					Bundle arguments = new Bundle();
					arguments.putSerializable("TAG_ARG_CITIES",mMiMiApplication.getCities());
					// Needs getStoreTypes to return an ArrayList, or the cast throws.
					arguments.putSerializable("TAG_ARG_STORE_TYPES",(ArrayList)mMiMiApplication.getStoreTypes());
					intent.putExtra("FRAGMENT_ARGUMENTS", arguments);
					startActivity(intent);
				}
			}
        });
		
		titleBarViewControllerNew.back.setVisibility(View.VISIBLE);
		titleBarViewControllerNew.back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Closes the host activity.
				getActivity().finish();
			}
        });
	}
}
