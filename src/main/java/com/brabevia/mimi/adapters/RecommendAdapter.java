package com.brabevia.mimi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.model.RecommendModel;
import com.brabevia.mimi.util.CustomUtils;

import java.util.List;

/**
 * Rows of a user's recommendations (stores, combos or products): picture, name and, for goods,
 * the price.
 */
public class RecommendAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private BitmapUtils mBitmapUtils = MiMiApplication.getGlobalBitmapUtils();
	private List<RecommendModel> mList;
	/** Combos and products show their price; stores do not. */
	private boolean mShowPrice;

	public RecommendAdapter(Context context, List<RecommendModel> list, boolean showPrice) {
		mInflater = LayoutInflater.from(context);
		mList = list;
		mShowPrice = showPrice;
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_row, null);
			convertView.setTag(new ViewHolder(convertView));
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		RecommendModel recommend = mList.get(position);
		holder.tv_title.setText(recommend.getRecordName());
		holder.tv_price.setVisibility(mShowPrice ? View.VISIBLE : View.GONE);
		holder.tv_price.setText("￥" + recommend.getPrice());
		mBitmapUtils.display(holder.iv_img, CustomUtils.get4b3Img(recommend.getImgUrl()));
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.iv_img)
		private ImageView iv_img;
		@ViewInject(R.id.tv_title)
		private TextView tv_title;
		@ViewInject(R.id.tv_price)
		private TextView tv_price;

		private ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}
}
