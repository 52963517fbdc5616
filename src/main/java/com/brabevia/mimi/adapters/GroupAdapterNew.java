/*
 * Puts each CircleModel on ListRowAdapter's shared row and returns the 4:3 version of the circle's
 * head picture for the base class to load.
 */
package com.brabevia.mimi.adapters;

import android.content.Context;

import com.brabevia.mimi.model.CircleModel;
import com.brabevia.mimi.util.CustomUtils;

import java.util.List;

/**
 * Circle list rows: head picture, circle name, store, description and number of fans.
 */
public class GroupAdapterNew extends ListRowAdapter<CircleModel> {

	public GroupAdapterNew(Context context, List<CircleModel> list) {
		super(context, list);
	}

	@Override
	protected String fill(Row row, CircleModel circle) {
		row.tv_title.setText(circle.getGroupName());
		// The area follows the bracketed store name directly, with no space in between.
		row.tv_text1.setText("【" + circle.getStoreName() + "】" + circle.getGroupArea());
		row.tv_text2.setText(circle.getGroupDesc());
		row.tv_price.setText("乐粉 " + circle.getFans());
		return CustomUtils.get4b3Img(circle.getGroupHeadShot());
	}
}
