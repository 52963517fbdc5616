/*
 * Puts each ComboModel on ListRowAdapter's shared row. The base class recycles the rows and loads
 * the returned url, which is the 4:3 version of the first image, or null when the combo has none.
 */
package com.brabevia.mimi.adapters;

import android.content.Context;

import com.brabevia.mimi.model.ComboModel;

import java.util.List;

/**
 * Combo list rows: first picture, combo name, store, description and discounted price.
 */
public class ComboAdapter extends ListRowAdapter<ComboModel> {

	public ComboAdapter(Context context, List<ComboModel> list) {
		super(context, list);
	}

	@Override
	protected String fill(Row row, ComboModel combo) {
		row.tv_title.setText(combo.getComboName());
		row.tv_text1.setText("【" + combo.getStoreName() + "】");
		row.tv_text2.setText(combo.getComboDesc());
		row.tv_price.setText("￥" + combo.getDiscount());
		return firstImage(combo.getImages());
	}
}
