/*
 * Holds the url array given at construction and returns one ImageView per position. A new view is
 * created only when the grid offers none to recycle, and the shared bitmap loader fetches the 1:1
 * version of each url into it.
 */
package com.brabevia.mimi.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.util.CustomUtils;

/**
 * Square thumbnails of a message's pictures for a grid; each cell is a quarter of the screen
 * wide.
 */
public class GridImagesAdapter extends BaseAdapter {
	private String[] mUrls;
	private Context mContext;
	private BitmapUtils mBitmapUtils = MiMiApplication.getGlobalBitmapUtils();

	public GridImagesAdapter(String[] urls, Context context) {
		mUrls = urls;
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null array counts as an empty grid. getItem and getView expect a position below the
		// array's length.
		return mUrls == null ? 0 : mUrls.length;
	}

	@Override
	public Object getItem(int position) {
		return mUrls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// The cell side is a quarter of the screen width; for example, 1080 px gives 270 px
			// squares. It is computed only for new cells, and recycled cells keep their size.
			int size = mContext.getResources().getDisplayMetrics().widthPixels / 4;
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		mBitmapUtils.display(imageView, CustomUtils.get1b1Img(mUrls[position]));
		return imageView;
	}
}
