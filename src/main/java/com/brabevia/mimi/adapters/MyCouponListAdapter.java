/*
 * Shows CouponModel items as coupon rows, and opens CouponDetilActivity with the chosen coupon
 * when a row is tapped. Each row's amount label, subtitle and background are picked from the
 * coupon's type name. Rows are reused through the usual convertView pattern, with the inner
 * ViewHolder kept in the view's tag. The context must be an Activity, because the constructor
 * casts it to read the launching intent.
 */
package com.brabevia.mimi.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;
import com.brabevia.mimi.model.CouponModel;
import com.brabevia.mimi.ui.CouponDetilActivity;

import java.util.List;

public class MyCouponListAdapter extends BaseAdapter {

	private Context context;
	private List<CouponModel> couponList;
	private float allPrice;
	private String fromTag;
	private boolean rlJump;
	
	public MyCouponListAdapter(Context context, List<CouponModel> couponList,String fromTag) {
		super();
		
		this.context = context;
		this.couponList = couponList;
		this.fromTag = fromTag;
		// Passing a context that is not an Activity fails here with a ClassCastException. A
		// missing "allPrice" extra yields 0.
		Activity activity=(Activity)context;
		Intent intent=activity.getIntent();
		this.allPrice=intent.getFloatExtra("allPrice", 0f);
	}
	@Override
	public int getCount() {

		// A null list counts as empty, so no rows are shown instead of failing.
		return couponList != null ? couponList.size() : 0;
	}
	@Override
	public Object getItem(int arg0) {

		return couponList != null ? couponList.get(arg0) : null;
	}
	@Override
	public long getItemId(int arg0) {
		
		return arg0;
	}
	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {

		// Only a freshly inflated view gets a new holder. A recycled convertView already carries
		// its holder in the tag, so the cast below works on both paths.
		if(convertView == null){
			
			convertView = View.inflate(context, R.layout.coupon_item, null);
			ViewHolder viewHolder=new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		
		final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		final CouponModel couponModel = couponList.get(arg0);
		String couponTypeName = couponModel.getCouponTypeName();
		// Only the three known type names set the amount label, subtitle and background. For any
		// other name, those three views are left as they were.
		if("折扣券".equals(couponTypeName)){
			// The discount is shown with "折" appended, so a discount of 8.5 becomes "8.5折". A cash
			// coupon shows its amount after "¥", so cash 20 becomes "¥20".
			viewHolder.tv_coupon_cash.setText(couponModel.getDiscount()+"折");
			viewHolder.tv_coupon_use.setText(couponModel.getCouponTitle());
			viewHolder.coupon_background.setBackgroundResource(R.drawable.coupon_zhekou_bg);
		}else if("现金券".equals(couponTypeName)){
			viewHolder.tv_coupon_cash.setText("¥"+couponModel.getCash());
			viewHolder.tv_coupon_use.setText(couponModel.getCouponTitle());
			viewHolder.coupon_background.setBackgroundResource(R.drawable.coupon_xianjin_bg);
		}else if("抵用券".equals(couponTypeName)){
			viewHolder.tv_coupon_cash.setText("抵用券");
			viewHolder.tv_coupon_use.setText(couponModel.getCouponTitle());
			viewHolder.coupon_background.setBackgroundResource(R.drawable.coupon_diyong_bg);
		}
		// The validity range is the start time and end time joined by "至".
		viewHolder.iv_coupon_usetime.setText(couponModel.getStartTime()+"至"+couponModel.getEndTime());
		
		// 点击跳转到优惠券详情
		viewHolder.rl_coupon_jump_detil.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new listener replaces the previous one on every bind, so a recycled row opens
				// the coupon it currently shows. The captured coupon is passed whole as a
				// Serializable extra under "couponModel".
				Intent toCouponDetilIntent=new Intent(context,CouponDetilActivity.class);
				Bundle data=new Bundle();
				data.putSerializable("couponModel", couponModel);
				toCouponDetilIntent.putExtras(data);
				context.startActivity(toCouponDetilIntent);
			}
		});
		return convertView;
	}
	/**
	 * Caches the five child views of one coupon_item row. Injection runs once, when the row is
	 * inflated.
	 */
	class ViewHolder{
		@ViewInject(R.id.tv_coupon_cash)
		private TextView tv_coupon_cash;
		@ViewInject(R.id.tv_coupon_use)
		private TextView tv_coupon_use;
		@ViewInject(R.id.iv_coupon_usetime)
		private TextView iv_coupon_usetime;
		@ViewInject(R.id.rl_coupon_jump_detil)
		private RelativeLayout rl_coupon_jump_detil;
		@ViewInject(R.id.coupon_background)
		private LinearLayout coupon_background;
		
		private View view;
		
		public ViewHolder(View v){
			this.view=v;
			ViewUtils.inject(this, view);
		}
		
	}
	
}
