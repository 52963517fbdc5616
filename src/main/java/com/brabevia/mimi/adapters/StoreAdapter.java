/*
 * Puts each StoreModel on ListRowAdapter's shared row, and FindStoreAdapter reuses these rows
 * unchanged. The returned url is the 4:3 version of the first store image, or null when the store
 * has none.
 */
package com.brabevia.mimi.adapters;

import android.content.Context;

import com.brabevia.mimi.model.StoreModel;

import java.util.List;

/**
 * Store list rows: first picture, name, address, description and price.
 */
public class StoreAdapter extends ListRowAdapter<StoreModel> {

	public StoreAdapter(Context context, List<StoreModel> list) {
		super(context, list);
	}

	@Override
	protected String fill(Row row, StoreModel store) {
		row.tv_title.setText(store.getStoreName());
		row.tv_text1.setText(store.getAddress());
		row.tv_text2.setText(store.getStoreDesc());
		row.tv_price.setText("￥" + store.getPrice());
		return firstImage(store.getImages());
	}
}
