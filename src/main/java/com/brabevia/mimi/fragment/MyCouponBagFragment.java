/*
 * Lists the signed-in user's coupons page by page and, when opened from a payment page, lets the
 * user pick one to apply to an order. onCreateView picks the list endpoint from the "fromtag"
 * extra and asks for the first page through onLoadMore, and userDoInUI branches on the same tags
 * given to loadData. A list response appends to mCoupons and sets a new adapter. In payment mode
 * an item tap sends a check request; if it passes, the chosen coupon and payCount go back to the
 * launching activity and the screen closes.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.adapters.MyCouponListAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.CouponModel;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyCouponBagFragment extends BaseListFragment implements XListView.IXListViewListener {

	/**
	 * Result code handed to setResult when a coupon passes the check; it differs from
	 * Activity.RESULT_OK (-1), so the caller must compare against this constant.
	 */
	public static final int RESULT_OK = 10005;
	@ViewInject(R.id.title_bar)
	private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;
	@ViewInject(android.R.id.list)
	private XListView mXListView;
	private PageModel pageModule;
	private MyCouponListAdapter mCouponListAdapter;
	/**
	 * Read once when the fragment object is built, so a later token change is not seen by this
	 * instance.
	 */
	private String token = MiMiApplication.getInstance().getToken();
	private List<CouponModel> mCoupons = new ArrayList<CouponModel>();
	private static final int ASYNC_NUM_GET_COUPONLIST = 100;
	private String couponListHost;// 我的优惠券列表地址
	private String fromTag;// 订单或消费券详情待付款状态，携带标记
	private String orderId;// 订单或消费券详情待付款状态，携带的订单id
	/**
	 * Set on each item tap before the check request is sent, and read back when that request's
	 * response arrives.
	 */
	private CouponModel currentCoupon;// 付款时使用的优惠券
	@ViewInject(R.id.loadfailed)
	private LinearLayout ll_loadfailed;
	private static final int ASYNC_NUM_CHECK_COUPON = 101;
	@ViewInject(R.id.loadfailed_msg)
	private TextView tv_loadfailed_msg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.common_list, null);
		ViewUtils.inject(this, view);
		// Payment mode is on only when this extra equals "fromPayPage" exactly; a missing extra
		// (null) uses the general endpoint.
		fromTag = getActivity().getIntent().getStringExtra("fromtag");
		if ("fromPayPage".equals(fromTag)) {
			couponListHost = "https://api.shop.example/mobile/coupon/orderCoupon";
		} else {
			couponListHost = "https://api.shop.example/mobile/coupon";
		}
		initTitleBar();
		// Load-more is switched on after each response only if the page model reports another
		// page; refresh stays off, so onRefresh has nothing to do.
		mXListView.setPullRefreshEnable(false);
		mXListView.setPullLoadEnable(false);
		mXListView.setXListViewListener(this);
		// Fetches page 1 directly, since pageModule is still null here.
		onLoadMore();

		return view;
	}

	@Override
	public void onLoadMore() {
		RequestParams params = new RequestParams();
		if ("fromPayPage".equals(fromTag)) {// 若从付款页进入，则携带订单id
			// orderId is read on every page request, so it is already set when an item tap sends
			// it.
			orderId = getActivity().getIntent().getStringExtra("orderId");
			params.addBodyParameter("orderId", orderId);
		}
		params.addBodyParameter("token", token);
		// Example: before any response the page sent is "1"; after a response whose next page is
		// 3, the next call sends "3".
		params.addBodyParameter("page",
				pageModule == null ? "1" : (pageModule.getNextPage() + ""));
		loadData(ASYNC_NUM_GET_COUPONLIST, HttpRequest.HttpMethod.POST, couponListHost,
				params, true, false);
	}

	@Override
	public void onRefresh() {
	}

	private void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.title.setText("我的优惠券");
	}
	
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_NUM_GET_COUPONLIST) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				// Replaced on every list response, so later page numbers and hasNextPage come only
				// from the latest page.
				pageModule = JSON.parseObject(commonRespInfo.data,
						PageModel.class);

				// Each page is added below the coupons already shown, and the adapter is rebuilt
				// around the whole list.
				mCoupons.addAll(JSON.parseArray(pageModule.getList(),
						CouponModel.class));
				// Because mCoupons accumulates, the empty message shows only when no page so far
				// has held a coupon.
				if (mCoupons.size() == 0) {
					mXListView.setVisibility(View.GONE);
					ll_loadfailed.setVisibility(View.VISIBLE);
					tv_loadfailed_msg.setVisibility(View.VISIBLE);
					tv_loadfailed_msg.setText("您还没有优惠券哦...");
				} else {
					mCouponListAdapter = new MyCouponListAdapter(getActivity(),
							mCoupons, fromTag);
					setListAdapter(mCouponListAdapter);
				}
				mXListView.setPullLoadEnable(pageModule.hasNextPage());

				mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {

						// 列表带有头部，位置需减一
						currentCoupon = mCoupons.get(position - 1);
						if ("fromPayPage".equals(fromTag)) {// 订单或消费券详情待付款状态，携带的订单id
							RequestParams params = new RequestParams();
							params.addBodyParameter("token", token);
							params.addBodyParameter("id",
									currentCoupon.getId());
							params.addBodyParameter("orderId", orderId);
							params.addBodyParameter(
									"page",
									pageModule == null ? "1"
											: (pageModule.getNextPage() + ""));
							loadData(ASYNC_NUM_CHECK_COUPON, HttpRequest.HttpMethod.POST, "https://api.shop.example/mobile/coupon/orderUseCoupon",
									params, true, false);
						}
					}
				});
			}
		} else if (async_tag == ASYNC_NUM_CHECK_COUPON) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				if ("1".equals(commonRespInfo.respCode)) {// 满足使用条件的返回
					String payCount = JSON.parseObject(commonRespInfo.data)
							.getString("payCount");
					Intent intent = FragmentContainerActivity
							.getFragmentContainerActivityIntent(getActivity(),
									PayConfirmFragment.class);
					intent.putExtra("payCount", payCount);
					// The coupon sits in a nested Bundle under "resultCoupon", so a receiver must
					// unwrap that Bundle and then read "currentCoupon" as a Serializable.
					Bundle  bundle = new Bundle();
					bundle.putSerializable("currentCoupon", currentCoupon);
					intent.putExtra("resultCoupon",bundle);
					getActivity().setResult(RESULT_OK,intent);
					getActivity().finish();
				} else {
					// The screen stays open, so another coupon can be tried.
					showToast("亲，此优惠券不满足使用条件哦！");
				}
			}
		}
	}

}
