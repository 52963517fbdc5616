package com.brabevia.mimi.adapters;

import android.content.Context;

import com.brabevia.mimi.model.ActModel;
import com.brabevia.mimi.util.CustomUtils;

import java.util.List;

/**
 * Activity list rows: picture, activity name, store, start time and number of sign-ups.
 */
public class ActAdapter extends ListRowAdapter<ActModel> {

	public ActAdapter(Context context, List<ActModel> list) {
		super(context, list);
	}

	@Override
	protected String fill(Row row, ActModel act) {
		row.tv_title.setText(act.getActName());
		// An activity may have no store; the recycled row's store is cleared then.
		row.tv_text1.setText(act.getStore() == null ? "" : "【" + act.getStore().getStoreName() + "】");
		row.tv_text2.setText("开始时间：" + act.getStartTime());
		row.tv_price.setText("已报名" + act.getRegNumber() + "人");
		return CustomUtils.get4b3Img(act.getImgUrl());
	}
}
