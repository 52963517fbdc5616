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
import com.brabevia.mimi.model.ComboModel;
import com.brabevia.mimi.util.CustomUtils;

import java.util.List;

/**
 * Combo list rows: first picture, combo name, store, description and discounted price.
 */
public class ComboAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private BitmapUtils mBitmapUtils = MiMiApplication.getGlobalBitmapUtils();
	private List<ComboModel> mList;

	public ComboAdapter(Context context, List<ComboModel> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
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
		ComboModel combo = mList.get(position);
		holder.tv_title.setText(combo.getComboName());
		holder.tv_text1.setText("【" + combo.getStoreName() + "】");
		holder.tv_text2.setText(combo.getComboDesc());
		holder.tv_price.setText("￥" + combo.getDiscount());
		List<String> images = combo.getImages();
		mBitmapUtils.display(holder.iv_img, images == null || images.isEmpty() ? null : CustomUtils.get4b3Img(images.get(0)));
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.iv_img)
		private ImageView iv_img;
		@ViewInject(R.id.tv_title)
		private TextView tv_title;
		@ViewInject(R.id.tv_text1)
		private TextView tv_text1;
		@ViewInject(R.id.tv_text2)
		private TextView tv_text2;
		@ViewInject(R.id.tv_price)
		private TextView tv_price;

		private ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}
}
