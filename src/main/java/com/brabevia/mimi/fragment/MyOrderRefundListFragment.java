/*
 * Shows the user's refund orders as a paged list that grows by pull-up loading. Each onStart
 * clears the rows and the paging state, then calls onLoadMore, which posts a request whose page
 * number comes from the last PageModel received. userDoInUI parses that page and appends its
 * orders. It then shows either the list or the empty-orders message, and enables pull-up loading
 * only while the server reports another page. Tapping a row opens the order detail screen with the
 * order id, plus its pay status when that is 3, 4 or 5.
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
import com.brabevia.mimi.R;
import com.brabevia.mimi.adapters.MyOrderAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.MyOrderModel;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description:退款订单列表
 * 
 */
public class MyOrderRefundListFragment extends BaseListFragment implements
		XListView.IXListViewListener {
	@ViewInject(R.id.loadfailed)
	private LinearLayout loadfailed;
	@ViewInject(R.id.loadfailed_msg)
	private TextView loadfailed_msg;
	@ViewInject(R.id.title_bar)
	private View titleBarView;
	@ViewInject(android.R.id.list)
	private XListView xListView;

	/**
	 * Backing list handed to the adapter; it is changed in place and followed by
	 * notifyDataSetChanged, so it must stay the same instance the adapter holds.
	 */
	private List<MyOrderModel> mMyOrders = new ArrayList<MyOrderModel>();
	private BaseAdapter mAdapterMyOrder;
	/**
	 * Paging data from the last parsed response; null means the next request asks for page 1.
	 */
	private PageModel mPageModule;
	private Boolean isClear = false;// 下拉刷新标记
	/**
	 * Passed to loadData as the show-dialog flag; it is reset to true on every start and cleared
	 * after the first parsed page, so later pages load without the dialog.
	 */
	private Boolean isShowDialog = true;
	private static final int ASYNC_GET_NEED_PAY_LIST = 0;
	private TitleBarViewControllerNew titleBarViewController;
	private RequestParams mRequestParams;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_list, null);
		ViewUtils.inject(this, view);
		initTitleBar();
		// Both gestures start disabled; pull-up loading is switched on in userDoInUI only when
		// hasNextPage is true, and pull-down refresh is never enabled here.
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);

		mAdapterMyOrder = new MyOrderAdapter(getActivity(), mMyOrders, "REFUND");
		setListAdapter(mAdapterMyOrder);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		isShowDialog = true;
		// Resetting paging and rows on every start makes a return to this screen reload from page
		// 1 instead of appending the same orders again.
		mPageModule = null;
		mMyOrders.clear();
		mAdapterMyOrder.notifyDataSetChanged();
		onLoadMore();
	}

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
		titleBarViewController.title.setText("退款订单");
		titleBarViewController.title.setVisibility(View.VISIBLE);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		try {
			// Position is shifted down by one, so position 1 maps to the first order; any
			// exception here, such as an index out of range, is caught and the tap does nothing.
			MyOrderModel myOrderModel = mMyOrders.get(position - 1);
			Intent intent = FragmentContainerActivity
					.getFragmentContainerActivityIntent(getActivity(),
							MyOrderDetailFragment.class);
			// Only pay statuses 3, 4 and 5 add ORDER_STATUS; any other status opens the detail
			// screen with just the id.
			if ("3".equals(myOrderModel.getPayStatus())) {
				intent.putExtra("ORDER_STATUS", "3");
			} else if ("4".equals(myOrderModel.getPayStatus())) {
				intent.putExtra("ORDER_STATUS", "4");
			} else if ("5".equals(myOrderModel.getPayStatus())) {
				intent.putExtra("ORDER_STATUS", "5");
			}
			intent.putExtra("id", myOrderModel.getId());
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
		// Only the list tag is handled; when commonHandleHttpError returns false, the empty-orders
		// message replaces the list.
		if (async_tag == ASYNC_GET_NEED_PAY_LIST)
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				try {
					// The data is a page object whose list field is itself JSON, parsed into
					// orders in a second step.
					mPageModule = JSON.parseObject(commonRespInfo.data,
							PageModel.class);
					List<MyOrderModel> list = JSON.parseArray(
							mPageModule.getList(), MyOrderModel.class);
					isShowDialog = false;
					if (isClear == true) {
						mMyOrders.clear();
						isClear = false;
					}

					mMyOrders.addAll(list);
					mAdapterMyOrder.notifyDataSetChanged();
					// Emptiness is tested on all rows loaded so far, so an empty later page still
					// leaves the earlier orders visible.
					if (mMyOrders.size() == 0){
						xListView.setVisibility(View.GONE);
						loadfailed.setVisibility(View.VISIBLE);
						loadfailed_msg.setVisibility(View.VISIBLE);
						loadfailed_msg
							.setText("暂无退款订单哦~");
					}
					else{
						xListView.setVisibility(View.VISIBLE);
						loadfailed.setVisibility(View.GONE);
						loadfailed_msg.setVisibility(View.GONE);
					}
					// For example, page 1 reporting another page enables pull-up, which then calls
					// onLoadMore and requests getNextPage().
					if (mPageModule.hasNextPage())
						xListView.setPullLoadEnable(true);
					else
						xListView.setPullLoadEnable(false);
				} catch (Exception e) {
					// A parse failure is shown with the same empty-orders message as a failed
					// request.
					xListView.setVisibility(View.GONE);
					loadfailed.setVisibility(View.VISIBLE);
					loadfailed_msg.setVisibility(View.VISIBLE);
					loadfailed_msg
						.setText("暂无退款订单哦~");
				}
			} else {
				xListView.setVisibility(View.GONE);
				loadfailed.setVisibility(View.VISIBLE);
				loadfailed_msg.setVisibility(View.VISIBLE);
				loadfailed_msg
					.setText("暂无退款订单哦~");
			}
	}

	@Override
	public void onRefresh() {

	}

	// 获取参数
	private RequestParams getRequestParams() {
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("showType", "34");
		// Sends "1" before any page has loaded; otherwise it sends the next page from the last
		// response, e.g. "3" after a page whose getNextPage() is 3.
		mRequestParams.addBodyParameter("page",
				mPageModule == null ? "1" : "" + mPageModule.getNextPage());
		return mRequestParams;
	}

	@Override
	public void onLoadMore() {
		// The failure layout is hidden before each request; userDoInUI decides again which view is
		// visible once the response arrives.
		loadfailed.setVisibility(View.GONE);
		mRequestParams = getRequestParams();
		loadData(ASYNC_GET_NEED_PAY_LIST, HttpRequest.HttpMethod.POST,
				"https://demo.shop.example/mobile/order/myOrder", mRequestParams, isShowDialog,
				true);
	}
}
