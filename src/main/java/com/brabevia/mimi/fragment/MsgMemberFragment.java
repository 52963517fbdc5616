/*
 * Shows a paged, pull-to-refresh list of users fetched from the member message endpoint, and opens
 * a chat screen for the tapped user. onStart and onRefresh both reset the page state, set isClear
 * and call onLoadMore, which posts the page number. userDoInUI parses the reply, replaces or
 * extends mFriendUsers, and turns pull-up loading on only while another page exists. mFriendUsers
 * is the one list shared by the adapter, the reply handler and the click handler.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;
import com.brabevia.mimi.adapters.PersonsAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class MsgMemberFragment extends BaseListFragment implements XListView.IXListViewListener{
	private static final int ASYNC_NUM_MSG_LIST = 10001;
	@ViewInject(android.R.id.list)
	private XListView mXListView;
	@ViewInject(R.id.view_title_bar_ref)
	private View titleBarView;
	private PageModel mPageModule;
	private BaseAdapter mMessageAdapter;
	private List<UserModel> mFriendUsers = new ArrayList<UserModel>();
	/**
	 * Set before a first-page request so that the next successful reply replaces the list instead
	 * of appending to it; it is cleared once that reply has been applied.
	 */
	private boolean isClear=false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.old_x_list, null);
		ViewUtils.inject(this, view);
		titleBarView.setVisibility(View.GONE);
		mXListView.setPullRefreshEnable(true);
		mXListView.setPullLoadEnable(false);
		mXListView.setXListViewListener(this);
		mMessageAdapter = new PersonsAdapter(getActivity(),mFriendUsers);
		setListAdapter(mMessageAdapter);
		mPageModule = null;
		mFriendUsers.clear();
		return view;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		mPageModule = null;
		isClear = true;
		onLoadMore();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(getActivity(), FragmentContainerActivity.class);
		intent.putExtra("FRAGMENT_CLASS_NAME", ChatFragment.class.getName());
		Bundle args = new Bundle();
		// Positions are offset by one: list position 0 is treated as a row before the data, so
		// position 1 maps to mFriendUsers index 0.
		UserModel friend = mFriendUsers.get(position-1);
		args.putSerializable("TAG_ARG_FRIEND_USER", friend);
		intent.putExtra("FRAGMENT_ARGUMENTS", args);
		startActivity(intent);
	}
	
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask, BaseListFragment.CommonRespInfo commonRespInfo) {
		switch (async_tag) {
		case ASYNC_NUM_MSG_LIST:
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				mPageModule = JSON.parseObject(commonRespInfo.data,PageModel.class);
				List<UserModel> messages = JSON.parseArray(mPageModule.getList(), UserModel.class);
				if (isClear) {
					mFriendUsers.clear();
					isClear  = false;
				}
				mFriendUsers.addAll(messages);
				mMessageAdapter.notifyDataSetChanged();
				// Loading more is enabled only while the parsed page reports that a next page
				// exists.
				if (mPageModule.hasNextPage()) {
					mXListView.setPullLoadEnable(true);
				} else {
					mXListView.setPullLoadEnable(false);
				}
				mXListView.stopRefresh();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onLoadMore() {
		RequestParams requestParams = new RequestParams();
		// With no page state the request asks for page 1. After a reply it asks for the page the
		// server reported as next, for example 2 after page 1, and that result is appended.
		requestParams.addBodyParameter("page", String.valueOf((mPageModule==null?1:mPageModule.getNextPage())));
		loadData(ASYNC_NUM_MSG_LIST, HttpRequest.HttpMethod.POST, "http://app.example/mobile/msg", requestParams, false, true);
	}
	
	@Override
	public void onRefresh() {
		mPageModule = null;
		isClear = true;
		onLoadMore();
	}

}
