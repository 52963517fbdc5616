/*
 * Lists the activities the current user created, fetched with one page request made while the view
 * is built. onCreateView reads the application token, builds the body from pagePersonal and that
 * token, and calls loadData. userDoInUI then parses the reply into pagePersonal, appends its rows
 * to personalActivities and attaches the adapter. initTitleBar shows a title and a back button
 * that finishes the host activity, and tapping a row opens the detail screen for that activity.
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
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.adapters.ActAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.ActModel;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.ui.TitleBarAttention;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyActCreatedFragment extends BaseListFragment implements TitleBarAttention, XListView.IXListViewListener  {
	/**
	 * 请求个人活动数据[页码][令牌码]
	 */
	private static final int TAG_GET_MY_ACTIVITY_CREATE= 0;

	private  BaseAdapter adapterPersonal;
	/**
	 * Starts as an empty PageModel so getRequestParams can call getNextPage() before any reply
	 * arrives; each parsed reply replaces it.
	 */
	private PageModel pagePersonal = new PageModel();
	private List<ActModel> personalActivities = new ArrayList<ActModel>();
	@ViewInject(android.R.id.list)
	private XListView lv_list;

	private RequestParams params;
	private String token;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapterPersonal = new ActAdapter(getActivity(),
				personalActivities);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.old_fragment_list, null);
		ViewUtils.inject(this, v);
		lv_list.setPullRefreshEnable(false);
		lv_list.setPullLoadEnable(true);
		lv_list.setXListViewListener(this);

		// Must be read before getRequestParams, which puts the token in the body.
		token = (((MiMiApplication) getActivity().getApplication()).getToken());
		params = getRequestParams();

		loadData(TAG_GET_MY_ACTIVITY_CREATE, HttpRequest.HttpMethod.POST, "http://api.example/mobile/act/iCreateActList", params,
				true, true);

		return v;
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
		// async_tag is not checked, so any reply delivered here is parsed as a page of ActModel
		// rows. Any exception ends in a toast and leaves the rows already shown as they are.
		try {
			pagePersonal = JSON.parseObject(commonRespInfo.data, PageModel.class);
			List<ActModel> act = JSON.parseArray(pagePersonal.getList(), ActModel.class);
			personalActivities.addAll(act);
			// The adapter is attached on each reply, not in onCreateView, so the list has no
			// adapter until the first reply parses.
			this.setListAdapter(adapterPersonal);
			adapterPersonal.notifyDataSetChanged();
			// Pull-to-load is only switched off here, when the reply reports no next page; nothing
			// in this class turns it back on.
			if (!pagePersonal.hasNextPage()) {
				lv_list.setPullLoadEnable(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("加载失败！");
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intent = new Intent(getActivity(),
				FragmentContainerActivity.class);
		intent.putExtra("FRAGMENT_CLASS_NAME",
				ActDetailFragmentNew.class.getName());
		Bundle bundle = new Bundle();
		// position - 1 maps tapped row 1 to personalActivities.get(0). The id travels in an extras
		// bundle under TAG_ARG_ACT_ID, next to the isMyCreate flag.
		bundle.putString("TAG_ARG_ACT_ID",
				personalActivities.get(position - 1).getId());
		intent.putExtras(bundle);
		intent.putExtra("isMyCreate", "true");
		startActivity(intent);

	}

	@Override
	public void initTitleBar(TitleBarViewControllerNew titleBarViewController) {
		titleBarViewController.goneAllViews();
		titleBarViewController.view
				.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		titleBarViewController.title.setText("我的活动");
		titleBarViewController.title.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}
	
	/**
	 * 请求个人活动数据[页码][令牌码]
	 */
	private RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		// For example, if getNextPage() returns null, as it may on the initial empty PageModel,
		// the body carries page "1"; otherwise the next page number is sent as text.
		params.addBodyParameter("page", String.valueOf((pagePersonal.getNextPage() == null) ? 1 : pagePersonal.getNextPage()));
		params.addBodyParameter("token", token);
		return params;
	}


}
