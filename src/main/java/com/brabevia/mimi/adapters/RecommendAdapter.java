package com.brabevia.mimi.adapters;

import android.content.Context;
import android.view.View;

import com.brabevia.mimi.model.RecommendModel;
import com.brabevia.mimi.util.CustomUtils;

import java.util.List;

/**
 * Rows of a user's recommendations (stores, combos or products): picture, name and, for goods,
 * the price.
 */
public class RecommendAdapter extends ListRowAdapter<RecommendModel> {
	/** Combos and products show their price; stores do not. */
	private boolean mShowPrice;

	public RecommendAdapter(Context context, List<RecommendModel> list, boolean showPrice) {
		super(context, list);
		mShowPrice = showPrice;
	}

	@Override
	protected String fill(Row row, RecommendModel recommend) {
		row.tv_title.setText(recommend.getRecordName());
		row.tv_price.setVisibility(mShowPrice ? View.VISIBLE : View.GONE);
		row.tv_price.setText("￥" + recommend.getPrice());
		return CustomUtils.get4b3Img(recommend.getImgUrl());
	}
}
