/*
 * Presents the store recommendations of the user in userId as a paged list held in
 * mRecommendStores. After onCreateView sets up the list, it fetches the first page when the list
 * is empty. userDoInUI appends each page, shows the empty-state text if no store is listed, and
 * enables pull-to-load according to the page's hasNextPage. onLoadMore then requests the following
 * page through getRequestParams. When userId matches the logged-in user, a long press asks for
 * confirmation and sends a delete request. The row index is kept in willDeletedPosition until the
 * reply arrives.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.brabevia.mimi.SweetAlert.SweetAlertDialog;
import com.brabevia.mimi.adapters.RecommendAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.RecommendModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的的推荐界面店铺推荐列表
 *
 */
public class MyRecommendStoreFragment extends MyRecommendBaseFragment implements XListView.IXListViewListener {

	/**
	 * Each loadData call carries one of these tags, and userDoInUI branches on the tag it gets
	 * back.
	 */
	private final static int ASYNC_NUM_GROUP_USER_RECOMMEND_LIST = 0;
	private final static int ASYNC_MYRECOMMEND_DEL = 1;

	@ViewInject(android.R.id.list)
	protected XListView mListView;
	@ViewInject(R.id.view_title_bar_ref)
	private View titleBarView;

	@ViewInject(R.id.loadfailed)
	private LinearLayout loadfailed;

	@ViewInject(R.id.loadfailed_msg)
	private TextView loadfailed_msg;

	/**
	 * The adapter shares its list with mRecommendStores, so row changes appear only after
	 * notifyDataSetChanged.
	 */
	private BaseAdapter mStoreAdapter;
	/* 分页数据 */
	private PageModel pageModule;

	/**
	 * Each page received is appended; nothing here clears it, so reloads add to what is already
	 * shown.
	 */
	private List<RecommendModel> mRecommendStores = new ArrayList<RecommendModel>();

	// 正在被删除的推荐所在的位置
	private int willDeletedPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike the other recommendation lists, this one builds its adapter with false as the
		// third argument.
		mStoreAdapter = new RecommendAdapter(getActivity(),mRecommendStores,false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		ViewUtils.inject(this, view);
		// Loading more is disabled until a reply reports a next page; refreshing stays disabled.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mListView.setAdapter(mStoreAdapter);
		try {
			// Any exception in this ownership check is swallowed, leaving the list without the
			// delete long press.
			if (userId.equals(MiMiApplication.getInstance().getUser_2().getUserId())) {
				mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						new SweetAlertDialog(MyRecommendStoreFragment.this.getActivity(), SweetAlertDialog.WARNING_TYPE)
			                .setTitleText("删除这个推荐吗？")
			                .setConfirmText("是的")
			                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									//保存正在被删除的推荐，如果删除成功之后，再刷新
									willDeletedPosition = position-1;
									// willDeletedPosition is position minus one, so a press at
									// position 2 deletes element 1 of mRecommendStores.
									RequestParams params = new RequestParams();
									params.addBodyParameter("id", mRecommendStores.get(willDeletedPosition).getId());
									// The reply arrives in userDoInUI under ASYNC_MYRECOMMEND_DEL;
									// the row stays until that reply succeeds.
									loadData(ASYNC_MYRECOMMEND_DEL, HttpRequest.HttpMethod.POST, "https://api.shop.example/mobile/mine/delRecommend", params, false, false);
									sDialog.dismiss();
								}
							})
			                .setCancelText("不删")
			                .showCancelButton(true)
			                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.dismiss();
								}
							})
			                .show();
						// true consumes the long press, so no item click follows it.
						return true;
					}
				});
			}
		} catch (Exception e) {
		}
		// The first page is fetched only for an empty list, which keeps loaded stores when the
		// view is recreated.
		if(mRecommendStores.size()<=0){
			RequestParams params = getRequestParams();
			loadData(ASYNC_NUM_GROUP_USER_RECOMMEND_LIST, HttpRequest.HttpMethod.POST, "https://api.shop.example/mobile/mine/userRecommendList", params, true, false);
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Rebinds the visible rows to the current list when the fragment starts.
		mStoreAdapter.notifyDataSetChanged();
	}

	@Override
	public
	void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			BaseListFragment.CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_NUM_GROUP_USER_RECOMMEND_LIST) {
			if(commonHandleHttpError(httpTask, commonRespInfo)){
				// Replacing pageModule with each reply moves the page counter used by
				// getRequestParams.
				pageModule = JSON.parseObject(commonRespInfo.data, PageModel.class);
				List<RecommendModel> list = JSON.parseArray(pageModule.getList(),
						RecommendModel.class);
				mRecommendStores.addAll(list);
				// The no-stores message shows only while the accumulated list has no entries.
				if(mRecommendStores.size()==0){
					mListView.setVisibility(View.GONE);
					loadfailed.setVisibility(View.VISIBLE);
					loadfailed_msg.setVisibility(View.VISIBLE);
					loadfailed_msg.setText("暂时还没有推荐的店铺哦~");
				}else{
					mListView.setVisibility(View.VISIBLE);
					loadfailed.setVisibility(View.GONE);
					loadfailed_msg.setVisibility(View.GONE);
				}
				mStoreAdapter.notifyDataSetChanged();
				// Pull-to-load is enabled or disabled based on the latest page's hasNextPage.
				if (pageModule.hasNextPage()) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}
			}
		}else if (async_tag==ASYNC_MYRECOMMEND_DEL) {
			// If the delete fails and a response object exists, its respMsg is shown as a toast;
			// the row stays.
			if(commonHandleHttpError(httpTask, commonRespInfo)){
				new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
				.setTitleText("删除成功！")
				.show();
				// 删除成功之后，将被删除的推荐移除，并刷新列表
                mRecommendStores.remove(willDeletedPosition);
                mStoreAdapter.notifyDataSetChanged();
			}else if (commonRespInfo != null) {
				showToast(commonRespInfo.respMsg);
			}
		}
	}
	public RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		// Sends page "1" until a reply exists and pageModule's next page after that, with saleType
		// fixed at "2" here.
		params.addBodyParameter("page", pageModule==null?"1":pageModule.getNextPage()+"");
		params.addBodyParameter("saleType", "2");
		return params;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intent = FragmentContainerActivity
				.getFragmentContainerActivityIntent(getActivity(),
						StoreDetailFragmentNew.class);
		// Uses the same one-off index as deletion, and sends getRecordId to the store detail
		// screen.
		intent.putExtra("id",mRecommendStores.get(position - 1).getRecordId());
		startActivity(intent);
	}

	/**
	 * Empty, since pull-to-refresh is turned off in onCreateView.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Builds the request from the last stored page, so each call asks for the page after it.
		RequestParams params = getRequestParams();
		loadData(ASYNC_NUM_GROUP_USER_RECOMMEND_LIST, HttpRequest.HttpMethod.POST, "https://api.shop.example/mobile/mine/userRecommendList", params, true, false);
	}
	
}
