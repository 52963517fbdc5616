/*
 * Shows a product detail screen: the product id comes from the hosting activity's intent and is
 * posted to the detail endpoint, and the parsed response fills the labels, the banner image and an
 * HTML web view. After a successful detail load, a second request fetches the server's current
 * time, and a countdown runs from that time to the product's end time, updating tv_score and
 * to_buy. The static CountTimeDown.tickeTime flag is raised when the view is created and lowered
 * on back press and in onDestroyView. Every click handler and the share action read the shared
 * mFreeDelivery model, which is replaced when the detail arrives.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.maa.android.agent.instrumentation.Instrumented;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.ProductDetailModel;
import com.brabevia.mimi.picbrowser.ImagePagerActivity;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.CountTimeDown;
import com.brabevia.mimi.util.CustomUtils;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能描述：商品详情
 */
@Instrumented
public class FreeDeliveryDetailFragmentNew extends BaseFragment implements View.OnClickListener{

	@ViewInject(R.id.title_bar)
	private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;

	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_storeName)
	private TextView tv_storeName;
	@ViewInject(R.id.tv_discount)
	private TextView tv_discount;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	@ViewInject(R.id.tv_score)
	private TextView tv_score;
	@ViewInject(R.id.dialog_award_price)
	private TextView dialog_award_price;
	@ViewInject(R.id.iv_banner)
	private ImageView iv_banner;
	@ViewInject(R.id.to_buy)
	private Button to_buy;

	@ViewInject(R.id.wv_detail)
	private WebView wv_detail;
	@ViewInject(R.id.wv_guide)
	private WebView wv_guide;
	private BitmapUtils mBitmapUtils;
	@ViewInject(R.id.to_map)
	private RelativeLayout to_map;
	@ViewInject(R.id.to_call)
	private RelativeLayout to_call;
	private MiMiApplication mMiMiApplication = MiMiApplication.getInstance();
	/**
	 * Starts as an empty model rather than null, so share and click handlers that fire before the
	 * detail loads read this instance; userDoInUI replaces it with the parsed response.
	 */
	private ProductDetailModel mFreeDelivery = new ProductDetailModel();

	/**
	 * Tags passed to loadData and matched in userDoInUI to tell the detail response from the time
	 * response.
	 */
	private static final int		ASYNC_GET_FREE_DELIVERY_DETAIL = 0;		//获取免费惠详情
	private static final int 		ASYNC_GET_CURRENT_TIME 		= 1;		//获取当前时间
	private String mFreeDeliveryId = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.free_delivery_detail_new, null);
		ViewUtils.inject(this, view); //注入view和事件
		// This fragment raises the static flag on creation and lowers it on back press and in
		// onDestroyView.
		CountTimeDown.tickeTime = true;

		// getStringExtra returns null when the hosting intent carries no "id" extra, replacing the
		// empty-string default.
		mFreeDeliveryId = getActivity().getIntent().getStringExtra("id");	//传递的id

		initTitleBar();
		initBanner();
		setListener();
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("id",mFreeDeliveryId);
		loadData(ASYNC_GET_FREE_DELIVERY_DETAIL, HttpRequest.HttpMethod.POST, "http://demo.shop.example/mobile/product/detail", params, true, true);
		return view;
	}

	public void setListener(){
		to_buy.setOnClickListener(this);
		to_map.setOnClickListener(this);
		to_call.setOnClickListener(this);
		iv_banner.setOnClickListener(this);
	}

	public void initBanner(){
		ViewGroup.LayoutParams layoutParams = iv_banner.getLayoutParams();
		// The height follows the screen width times BANNER_SCALE, truncated to an int: with a 1080
		// px width and a scale of 0.5, the banner would be 540 px high.
		layoutParams.height = (int)(mMiMiApplication.getScreenWidth() * MiMiApplication.BANNER_SCALE);
		layoutParams.width = mMiMiApplication.getScreenWidth();
		iv_banner.setLayoutParams(layoutParams);
	}

	public void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CountTimeDown.tickeTime = false;
				getActivity().finish();
			}
		});

		titleBarViewController.title.setText("商品详情");
		titleBarViewController.title.setVisibility(View.VISIBLE);

		titleBarViewController.to_page.setVisibility(View.VISIBLE);
		titleBarViewController.to_page.setText("分享");
		titleBarViewController.to_page.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Uses the first image as the share picture, or an empty string when the image
				// list is null or empty.
				CustomUtils.toShare(false, null, mFreeDelivery.getProductName(), mFreeDelivery.getShareLink(),
						mFreeDelivery.getProductDesc(), mFreeDelivery.getImages() == null || mFreeDelivery.getImages().isEmpty() ? "" : mFreeDelivery.getImages().get(0), getActivity());
			}
		});
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,	CommonRespInfo commonRespInfo) {

		if (async_tag == ASYNC_GET_FREE_DELIVERY_DETAIL) {
			// Only when commonHandleHttpError returns true is the data parsed and shown; otherwise
			// the server's message is toasted if any response info exists.
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				mFreeDelivery = JSON.parseObject(commonRespInfo.data, ProductDetailModel.class);

				if (mFreeDelivery.getImages() != null && mFreeDelivery.getImages().size() > 0) {
					// BitmapUtils is created only when the product has at least one image, and
					// only the first image goes into the banner.
					mBitmapUtils = new BitmapUtils(getActivity());
					mBitmapUtils.display(iv_banner, mFreeDelivery.getImages().get(0));
				}

				// The buy button is shown only after a successful detail load.
				to_buy.setVisibility(View.VISIBLE);
				tv_name.setText(mFreeDelivery.getProductName());
				if (mFreeDelivery.getStoreName() != null) {
					tv_storeName.setText("【" + mFreeDelivery.getStoreName() + "】");
				}
				tv_discount.setText("￥" + mFreeDelivery.getDiscount());
				tv_address.setText(mFreeDelivery.getAddress());
				tv_phone.setText(mFreeDelivery.getTelPhone());

				if (mFreeDelivery.getDetail() != null) {
					// The detail HTML is rendered with no base URL, so it is not tied to any
					// origin for relative links.
					wv_detail.loadDataWithBaseURL(null, mFreeDelivery.getDetail(), "text/html", "utf-8", null);
				}

				// The time request is chained here so that, by the time its response arrives,
				// mFreeDelivery already holds the end time the countdown needs.
				RequestParams params = new RequestParams();
				params.addBodyParameter("fmt", "Y-m-d H:i:s");
				loadData(ASYNC_GET_CURRENT_TIME, HttpRequest.HttpMethod.POST, "http://demo.shop.example/mobile/default/time", params, false, true);
			} else if (commonRespInfo != null) {
				showToast(commonRespInfo.respMsg);
			}
		}
		
		if (async_tag == ASYNC_GET_CURRENT_TIME) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				// The countdown starts only when the time response has respCode "1".
				if ("1".equals(commonRespInfo.respCode)) {
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// The end time and the server time are parsed with the same pattern, and
						// the countdown spans their difference in milliseconds; for example, one
						// hour apart gives 3,600,000 ms. A null or malformed string throws, the
						// exception is printed, and no countdown starts.
						Date date = sdf.parse(mFreeDelivery.getEndTimeStr());
						Date currentTime = sdf.parse(commonRespInfo.data);

						long longDate = date.getTime();
						new CountTimeDown(currentTime.getTime(), longDate, tv_score, to_buy,
								mFreeDelivery.getIsOrder()).countDown();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		if(mFreeDelivery!=null){
			switch (view.getId()) {
				case R.id.iv_banner:
					// images are absent until the detail has loaded
					if (mFreeDelivery.getImages() == null) {
						break;
					}
					// The image list is copied into an array for the pager, which opens on the
					// first image.
					String[] urls = new String[mFreeDelivery.getImages().size()];
					for (int i = 0; i < mFreeDelivery.getImages().size(); i++) {
						urls[i] = mFreeDelivery.getImages().get(i);
					}
					imageBrower(0, urls);
					break;
				
				case R.id.to_buy:
					// A visitor who is not logged in is sent to the login screen instead of the
					// payment page.
					if(mMiMiApplication.isLogin()){
						Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), PayProductFragement.class);
						intent.putExtra("productId", mFreeDelivery.getId());
						intent.putExtra("storeName", mFreeDelivery.getStoreName());
						intent.putExtra("productName", mFreeDelivery.getProductName());
						intent.putExtra("price", mFreeDelivery.getDiscount().toString());
						startActivity(intent);
					} else {
						CustomUtils.toLogin(getActivity());
					}
					break;
				case R.id.to_map:
					to_map.setOnClickListener(null);
					CustomUtils.toMap(getActivity(), mFreeDelivery.getLat(), mFreeDelivery.getLng());
					to_map.setOnClickListener(this);
					break;
				case R.id.to_call:
					CustomUtils.toCall(getActivity(), mFreeDelivery.getTelPhone());
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Lowered after super.onDestroyView so the shared flag no longer reads true once this view
		// is gone.
		CountTimeDown.tickeTime = false;
	}
	
	/**
	 * ImagePagerActivity receives the URL array under "images" and the starting position under
	 * "image_index".
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
		intent.putExtra("images", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
	
}
