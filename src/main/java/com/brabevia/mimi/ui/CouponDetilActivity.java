/*
 * Shows one coupon's details, read from the "couponModel" extra of the launching intent. onCreate
 * inflates the layout, injects the annotated views, sets up the title bar and then fills the
 * views, so injection must come before either of those steps. The coupon type name picks the
 * headline text and background image. The QR image loads asynchronously and is hidden if loading
 * fails.
 */
package com.brabevia.mimi.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.model.CouponModel;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

public class CouponDetilActivity extends Activity {
	/**
	 * Fields annotated with ViewInject stay null until ViewUtils.inject runs in onCreate.
	 */
	@ViewInject(R.id.title_bar)
	private View titleBarView;
	@ViewInject(R.id.coupon_background)
	private LinearLayout coupon_background;
	/** 优惠券面值 */
	@ViewInject(R.id.tv_coupon_cash)
	private TextView tv_coupon_cash;
	@ViewInject(R.id.tv_coupon_use)
	private TextView tv_coupon_use;
	/** 优惠券使用期限 */
	@ViewInject(R.id.coupon_usetime)
	private TextView coupon_usetime;
	/** 优惠券2维码 */
	@ViewInject(R.id.iv_coupon_2code)
	private ImageView iv_coupon_2code;
	/** 优惠券所属商店 */
	@ViewInject(R.id.coupon_storename)
	private TextView coupon_storename;
	/** 优惠券使用须知 */
	@ViewInject(R.id.tv_coupon_use_noticetx)
	private TextView tv_coupon_use_noticetx;
	/** 优惠券number 优惠券码 */
	@ViewInject(R.id.tv_coupon_numb)
	private TextView tv_coupon_numb;
	/** 优惠券使用条件 */
	@ViewInject(R.id.tv_coupon_use_take)
	private TextView tv_coupon_use_take;
	/** 商家电话 */
	@ViewInject(R.id.tv_coupon_store_phone)
	private TextView tv_coupon_store_phone;

	private TitleBarViewControllerNew titleBarViewController;
	/**
	 * Set once in onCreate from the intent, then read by setViewDatas and displyQRCode.
	 */
	private CouponModel currentCoupon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_item_detil);
		ViewUtils.inject(this);
		initTitleBar();

		Intent intent = getIntent();
		// Requires extras carrying a CouponModel under "couponModel"; when the intent has no
		// extras, getExtras returns null.
		currentCoupon = (CouponModel) intent.getExtras().get("couponModel");
		setViewDatas();
	}

	private void setViewDatas() {
		String couponTypeName = currentCoupon.getCouponTypeName();
		// Example: a discount of 8 is shown as "8.0折" because the value goes through
		// Float.valueOf. A type name other than the three listed leaves the headline, subtitle and
		// background as the layout sets them.
		if ("折扣券".equals(couponTypeName)) {
			tv_coupon_cash.setText(Float.valueOf(currentCoupon.getDiscount()) + "折");
			tv_coupon_use.setText(currentCoupon.getCouponTitle());
			coupon_background
					.setBackgroundResource(R.drawable.coupon_zhekou_bg);
		} else if ("现金券".equals(couponTypeName)) {
			tv_coupon_cash.setText("¥" + currentCoupon.getCash());
			tv_coupon_use.setText(currentCoupon.getCouponTitle());
			coupon_background
					.setBackgroundResource(R.drawable.coupon_xianjin_bg);
		} else if ("抵用券".equals(couponTypeName)) {
			tv_coupon_cash.setText("抵用券");
			tv_coupon_use.setText(currentCoupon.getCouponTitle());
			coupon_background.setBackgroundResource(R.drawable.coupon_diyong_bg);
		}
		// Start and end times are joined as they come, with no date formatting.
		coupon_usetime.setText(currentCoupon.getStartTime() + "至"
				+ currentCoupon.getEndTime());

		displyQRCode();
		coupon_storename.setText("发行店铺:" + currentCoupon.getStoreName());
		tv_coupon_use_noticetx.setText("使用须知:" + currentCoupon.getCouponDesc());
		tv_coupon_numb.setText("优惠券码:" + currentCoupon.getCouponCode());
		tv_coupon_use_take.setText("使用条件:订单满足￥"
				+ currentCoupon.getMaxAmount());
		tv_coupon_store_phone.setText("商家电话:" + currentCoupon.getTel());
	}

	/**
	 * 展示二维码
	 */
	private void displyQRCode() {
		BitmapUtils bitmapUtils = MiMiApplication.getGlobalBitmapUtils();

		// The callback replaces the default display, so it must set the bitmap itself; a failed
		// load hides the image view instead of showing a placeholder.
		bitmapUtils.display(iv_coupon_2code, currentCoupon.getQr(),
				new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						((ImageView) container).setVisibility(View.VISIBLE);
						((ImageView) container).setImageBitmap(bitmap);
					}

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {
						((ImageView) container).setVisibility(View.GONE);
					}
				});

	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		// Wraps the injected title_bar view, so this must run after ViewUtils.inject.
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CouponDetilActivity.this.finish();
			}
		});
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.title.setText("我的优惠券");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
