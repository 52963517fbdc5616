package com.brabevia.mimi.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.standin.PayService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.ExitApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.CouponModel;
import com.brabevia.mimi.model.PayOrderModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.G;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

import java.text.DecimalFormat;

/**
 * Confirms and pays an existing order. The host intent carries "orderId" and "async", the kind of
 * order: "1" combo, "2" free delivery, "3" product, "4" KTV; PayProductFragement adds the argument
 * "fromActivty", 1 when the product is an activity's deposit. The order is loaded from the server,
 * a coupon may be picked from MyCouponBagFragment, and paying hands the order's id and the amount
 * to pay to the payment service (PayService). On success the screens of the order flow
 * (registered with ExitApplication) are closed, the caller gets RESULT_PAID and PaySuccessFragment is shown; on failure PayFailedFragment
 * is shown over this screen so the user can try again.
 */
public class PayConfirmFragment extends BaseFragment {

	private static final int ASYNC_GET_ORDER = 1;
	private static final int REQUEST_COUPON = 1;
	/** Result the paying screens (PayComboFragment, PayProductFragement) close themselves on. */
	private static final int RESULT_PAID = 1002;
	private static final String[] OBJECT_TYPES = {"mm_combo", "mm_free", "mm_product", "mm_store_ktv"};

	@ViewInject(R.id.topbar)					private View titleBarView;
	@ViewInject(R.id.tv_store_name)				private TextView store_name;
	@ViewInject(R.id.tv_combo)					private TextView combo;
	@ViewInject(R.id.tv_price)					private TextView price;
	@ViewInject(R.id.tv_num)					private TextView num;
	@ViewInject(R.id.tv_all_price)				private TextView all_price;
	@ViewInject(R.id.ll_pay_type)				private LinearLayout ll_pay_type;
	@ViewInject(R.id.submit)					private Button submit;
	private TitleBarViewControllerNew titleBarViewController;

	private String orderId;
	private String objectType = "";
	/** Amount to pay: the order total, or the coupon-reduced amount the server worked out. */
	private String payCount;
	private int fromActivty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pay_combo_confirm, null);
		ViewUtils.inject(this, view);
		orderId = getActivity().getIntent().getStringExtra("orderId");
		fromActivty = getArguments().getInt("fromActivty", 0);
		String async = getActivity().getIntent().getStringExtra("async");
		if (async != null) {
			objectType = OBJECT_TYPES[Integer.parseInt(async) - 1];
		}
		initTitleBar();
		// One payment service takes the payment, so there is no choice of payment type.
		ll_pay_type.setVisibility(View.GONE);
		submit.setText("确认支付");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderId", orderId);
		params.addBodyParameter("objectType", objectType);
		loadData(ASYNC_GET_ORDER, HttpRequest.HttpMethod.POST, G.Host.URL_GET_ORDER, params, true, true);
		return view;
	}

	private void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.title.setText("确认订单");
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		titleBarViewController.to_page.setText("优惠券");
		titleBarViewController.to_page.setVisibility(View.VISIBLE);
		titleBarViewController.to_page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(
						getActivity(), MyCouponBagFragment.class);
				intent.putExtra("fromtag", "fromPayPage");
				intent.putExtra("orderId", orderId);
				startActivityForResult(intent, REQUEST_COUPON);
			}
		});
	}

	private void pay() {
		if (payCount == null) {
			showToast("订单信息加载中，请稍候");
			return;
		}
		boolean paid = PayService.pay(orderId, payCount);
		if (paid) {
			// The activity screens enroll on resume when they find this flag, since the
			// product screen they wait on is closed with the rest of the order flow.
			if (fromActivty == 1) {
				getActivity().getSharedPreferences("mimi", Context.MODE_PRIVATE).edit()
						.putInt("wx_pay_succ", 1).commit();
			}
			ExitApplication.getInstance().finishAllActivity();
		}
		startActivity(FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(),
				paid ? PaySuccessFragment.class : PayFailedFragment.class));
		if (paid) {
			getActivity().setResult(RESULT_PAID);
			getActivity().finish();
		}
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_GET_ORDER) {
			if (commonHandleHttpError(httpTask, commonRespInfo) && commonRespInfo != null
					&& "1".equals(commonRespInfo.respCode)) {
				PayOrderModel order = JSON.parseObject(commonRespInfo.data, PayOrderModel.class);
				store_name.setText(order.getStoreName());
				combo.setText(order.getObjectName());
				price.setText(order.getObjectPrice());
				num.setText(order.getObjectCount());
				float total = Float.parseFloat(order.getObjectPrice()) * Integer.parseInt(order.getObjectCount());
				payCount = new DecimalFormat("0.00").format(total);
				all_price.setText(payCount);
			}
		}
	}

	/**
	 * A usable coupon comes back from MyCouponBagFragment with the reduced amount to pay.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_COUPON && resultCode == MyCouponBagFragment.RESULT_OK) {
			CouponModel coupon = (CouponModel) data.getBundleExtra("resultCoupon").getSerializable("currentCoupon");
			payCount = data.getStringExtra("payCount");
			all_price.setText(payCount);
			titleBarViewController.to_page.setText(coupon.getCouponTitle());
		}
	}
}
