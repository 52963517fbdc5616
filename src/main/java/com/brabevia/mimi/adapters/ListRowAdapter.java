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
import com.brabevia.mimi.util.CustomUtils;

import java.util.List;

/**
 * Rows of item_list_row (a picture, a title, two lines of text and a price) for a list of items;
 * subclasses fill a row from one item.
 */
public abstract class ListRowAdapter<T> extends BaseAdapter {
	private LayoutInflater mInflater;
	private BitmapUtils mBitmapUtils = MiMiApplication.getGlobalBitmapUtils();
	private List<T> mList;

	public ListRowAdapter(Context context, List<T> list) {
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
			convertView.setTag(new Row(convertView));
		}
		Row row = (Row) convertView.getTag();
		mBitmapUtils.display(row.iv_img, fill(row, mList.get(position)));
		return convertView;
	}

	/** Sets the row's texts from item and gives the url of its picture, or null. */
	protected abstract String fill(Row row, T item);

	/** The 4:3 picture of the first image, or null without images. */
	protected static String firstImage(List<String> images) {
		return images == null || images.isEmpty() ? null : CustomUtils.get4b3Img(images.get(0));
	}

	protected static class Row {
		@ViewInject(R.id.iv_img)
		ImageView iv_img;
		@ViewInject(R.id.tv_title)
		TextView tv_title;
		@ViewInject(R.id.tv_text1)
		TextView tv_text1;
		@ViewInject(R.id.tv_text2)
		TextView tv_text2;
		@ViewInject(R.id.tv_price)
		TextView tv_price;

		private Row(View view) {
			ViewUtils.inject(this, view);
		}
	}
}
