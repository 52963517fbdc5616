package com.brabevia.mimi.adapters;

import android.content.Context;

import com.brabevia.mimi.model.ActModelNew;

import java.util.List;

/**
 * Activity list rows (new interface): first picture, activity name, store, start time and
 * number of sign-ups.
 */
public class ActListAdapter extends ListRowAdapter<ActModelNew> {

	public ActListAdapter(Context context, List<ActModelNew> list) {
		super(context, list);
	}

	@Override
	protected String fill(Row row, ActModelNew act) {
		row.tv_title.setText(act.getActName());
		row.tv_text1.setText("【" + act.getStoreName() + "】");
		row.tv_text2.setText("开始时间：" + act.getStartTime());
		row.tv_price.setText("已报名" + act.getRegNumber() + "人");
		return firstImage(act.getActImgKeys());
	}
}
