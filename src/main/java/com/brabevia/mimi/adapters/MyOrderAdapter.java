/*
 * Shows orders as rows whose status label and action button depend on one list-wide order type,
 * fixed at construction and compared with the five string constants. Each bind first hides both
 * action buttons through goneView, then shows the one the type calls for. Rows are reused through
 * the ViewHolder kept in the view's tag. When selection mode is on (setIsSelect), each row shows a
 * checkbox whose drawable depends on whether the order id is in the list given to update, which
 * also redraws. The pay and evaluate buttons both start FragmentContainerActivity, naming the
 * fragment to host in the FRAGMENT_CLASS_NAME extra.
 */
package com.brabevia.mimi.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.ExitApplication;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.fragment.MyOrderToEvaluateFragment;
import com.brabevia.mimi.fragment.PayConfirmFragment;
import com.brabevia.mimi.fragment.PayFreeFragment;
import com.brabevia.mimi.model.MyOrderModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.CustomUtils;
import com.brabevia.mimi.util.PhotoUtil;

import java.util.ArrayList;
import java.util.List;

public class MyOrderAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;

	private String mOrderType;

	private List<MyOrderModel> mList;

	/**
	 * These values are matched against mOrderType in getView. Any other string leaves the status
	 * label empty.
	 */
	public static final String NEED_PAY = "NEED_PAY";
	public static final String NEED_CONSUME = "NEED_CONSUME";
	public static final String NEED_EVALUATE = "NEED_EVALUATE";
	public static final String DONE = "DONE";
	public static final String REFUND="REFUND";

	private BitmapUtils mBitmapUtils;

	/**
	 * 是否显示选择框
	 */
	private boolean isSelect;
	/**
	 * 选中的订单id
	 */
	private List<String> selects = new ArrayList<String>();

	public MyOrderAdapter(Context ctx, List<MyOrderModel> list, String statu) {
		mBitmapUtils = MiMiApplication.getGlobalBitmapUtils();
		mContext = ctx;
		mInflater = LayoutInflater.from(mContext);
		this.mList = list;
		// A null type becomes the empty string, so the equals calls in getView never run on null.
		// The empty string then matches no constant.
		mOrderType = statu == null ? "" : statu;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.my_order_item_new, null);

			holder = new ViewHolder(convertView);

			convertView.setTag(holder);
		}

		holder = (ViewHolder) convertView.getTag();
		final MyOrderModel order = mList.get(position);

		// Selection mode only swaps the checkbox drawable, based on whether the order id is in
		// selects. The checkbox's checked state is never set here.
		if (isSelect) {
			holder.iv_wine_select.setVisibility(View.VISIBLE);
			if (selects.contains(order.getId())) {
				holder.iv_wine_select.setButtonDrawable(R.drawable.wine_true);
			} else {
				holder.iv_wine_select.setButtonDrawable(R.drawable.wine_false);
			}
		} else {
			holder.iv_wine_select.setVisibility(View.GONE);
		}

		// Both buttons are hidden first because a recycled row may still show the button from its
		// previous binding.
		holder.goneView();
		holder.name.setText(order.getStoreName());
		holder.desc.setText(order.getObjectName());
		holder.price.setText("￥" + order.getOrderPrice());

		// Store types "1", "2" and "3" pick the tag icon. Any other value leaves the icon
		// unchanged.
		if ("1".equals(order.getStoreType())) {
			holder.order_tag.setImageResource(R.drawable.tag_ktv);
		} else if ("2".equals(order.getStoreType())) {
			holder.order_tag.setImageResource(R.drawable.tag_bar);
		} else if ("3".equals(order.getStoreType())) {
			holder.order_tag.setImageResource(R.drawable.tag_night_club);
		}

		// Rows of type NEED_PAY or NEED_EVALUATE get a button whose listener is rebuilt for this
		// position on every bind.
		if (mOrderType.equals(NEED_PAY)) {

			holder.order_state.setText("待付款");

			holder.to_pay.setVisibility(View.VISIBLE);
			holder.to_pay.setTag(order);
			holder.to_pay.setOnClickListener(click(position));

		} else if (mOrderType.equals(NEED_CONSUME)) {

			holder.order_state.setText("待消费");

		} else if (mOrderType.equals(NEED_EVALUATE)) {

			holder.order_state.setText("待评价");

			holder.to_evaluate.setVisibility(View.VISIBLE);
			holder.to_evaluate.setTag(order);
			holder.to_evaluate.setOnClickListener(evaluat(position));
		} else if (mOrderType.equals(DONE)) {

			holder.order_state.setText("已成交");
		} else if (mOrderType.equals(REFUND)) {

			// For refunds, the label comes from the pay status: "3" means refund in progress, "4"
			// means refund succeeded, and "5" means refund rejected. Any other status leaves the
			// label unchanged.
			if("3".equals(order.getPayStatus())){
				holder.order_state.setText("退款中");
			}else if("4".equals(order.getPayStatus())){
				holder.order_state.setText("退款成功");
			}else if("5".equals(order.getPayStatus())){
				holder.order_state.setText("退款被拒绝");
			}
		} else {

			holder.order_state.setText("");
		}

		try {

			// The image URL first goes through CustomUtils.get4b3Img. On success the bitmap is
			// shown with corners rounded by ROUND_CORNER_PIXELS; on failure default_img is shown.
			// Any exception thrown while starting the load is caught, so the row is still
			// returned.
			mBitmapUtils.display(holder.img,
					CustomUtils.get4b3Img(order.getObjectImg()),
					new BitmapLoadCallBack<View>() {

						@Override
						public void onLoadFailed(View view, String str,
								Drawable drawable) {
							((ImageView) view).setImageResource(R.drawable.default_img);
						}

						@Override
						public void onLoadCompleted(View view, String uri,
								Bitmap bitmap,
								BitmapDisplayConfig displayConfig,
								BitmapLoadFrom from) {

							((ImageView) view).setImageBitmap(PhotoUtil.toRoundCorner(bitmap, MiMiApplication.ROUND_CORNER_PIXELS)); 
						}
					});

		} catch (Exception e) {
		}

		return convertView;
	}

	/**
	 * 评价按钮监听
	 * 
	 * @return
	 */
	private View.OnClickListener evaluat(final int position) {
		// When clicked, the listener reads the order at the captured position and passes only its
		// id, as "orderId", to the evaluation fragment.
		View.OnClickListener mToEvalauteOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MyOrderModel order = mList.get(position);
				Intent intent = new Intent(mContext,
						FragmentContainerActivity.class);
				intent.putExtra("FRAGMENT_CLASS_NAME",
						MyOrderToEvaluateFragment.class.getName());
				intent.putExtra("orderId", order.getId());
				mContext.startActivity(intent);

			}
		};
		return mToEvalauteOnClickListener;
	}

	/**
	 * 付款按钮监听
	 * 
	 * @return
	 */
	private View.OnClickListener click(final int position) {
		View.OnClickListener mToPayOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyOrderModel order = mList.get(position);
				Intent intent = null;
				String isPay = order.getIsPay();
				// An order that is not marked paid ("1") and whose object type is "mm_free" goes
				// to PayFreeFragment with async "2". Every other order goes to PayConfirmFragment.
				if (!TextUtils.equals("1", isPay) && TextUtils.equals("mm_free", order.getObjectType())) {
					//跳转到免费套餐
					intent = new Intent(mContext, FragmentContainerActivity.class);
					intent.putExtra("FRAGMENT_CLASS_NAME", PayFreeFragment.class.getName());
					intent.putExtra("orderId", order.getId());
					intent.putExtra("async", "2");
					mContext.startActivity(intent);
				} else {
					//跳转到确认订单
					intent = new Intent(mContext, FragmentContainerActivity.class);
					intent.putExtra("FRAGMENT_CLASS_NAME", PayConfirmFragment.class.getName());
					intent.putExtra("orderId", order.getId());
					/**
					 * 去支付，支付方法区分同步异步 标志，
					 * 
					 * 商品类型：mm_combo/mm_free/mm_product/mm_store_ktv
					 */
					String objType = order.getObjectType();
					// The async extra encodes the object type: mm_combo gives "1", mm_free "2",
					// mm_product "3" and mm_store_ktv "4". An unknown type sends no async extra.
					// For example, an mm_free order already marked paid reaches this branch and
					// gets "2".
					if ("mm_combo".equals(objType)) {
						intent.putExtra("async", "1");
					} else if ("mm_free".equals(objType)) {
						intent.putExtra("async", "2");
					} else if ("mm_product".equals(objType)) {
						intent.putExtra("async", "3");
					} else if ("mm_store_ktv".equals(objType)) {
						intent.putExtra("async", "4");
					}
					// Only this path registers the current Activity with ExitApplication before
					// starting the confirm screen. It requires mContext to be an Activity.
					ExitApplication app = ExitApplication.getInstance();
					app.addActivity((Activity) mContext);
					mContext.startActivity(intent);
				}

			}
		};
		return mToPayOnClickListener;
	}

	/**
	 * 设置是否显示选择框
	 */
	public void setIsSelect(boolean show) {
		// The new setting only shows on the next redraw, since this method does not call
		// notifyDataSetChanged.
		this.isSelect = show;
	}

	/**
	 * 要不要显示复选框；
	 * 
	 * @return
	 */
	public boolean getIsSelect() {
		return isSelect;
	}

	/**
	 * 刷新列表，重新绘制，自己实现的方法；
	 * 
	 * @param selectIdList
	 */
	public void update(List<String> selectIdList) {
		// The caller's list itself is kept, not a copy, so later changes to it show up on the next
		// redraw.
		this.selects = selectIdList;
		notifyDataSetChanged();
	}

	/**
	 * Holds the child views of one my_order_item_new row, injected by xUtils once per inflation.
	 */
	class ViewHolder {

		@ViewInject(R.id.img)
		private ImageView img;

		@ViewInject(R.id.name)
		private TextView name;

		@ViewInject(R.id.desc)
		private TextView desc;

		@ViewInject(R.id.price)
		private TextView price;

		@ViewInject(R.id.to_pay)
		private Button to_pay;

		@ViewInject(R.id.to_evaluate)
		private Button to_evaluate;

		@ViewInject(R.id.order_tag)
		private ImageView order_tag;

		@ViewInject(R.id.order_state)
		private TextView order_state;

		@ViewInject(R.id.count)
		private TextView count;

		@ViewInject(R.id.iv_wine_select)
		private CheckBox iv_wine_select;

		public ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}

		private void goneView() {
			to_pay.setVisibility(View.GONE);
			to_evaluate.setVisibility(View.GONE);
		}

	}

}
