package com.brabevia.mimi.adapters;

import android.content.Context;

import com.brabevia.mimi.model.CircleMsgModel;

import java.util.List;

/**
 * Messages of a circle, on the rows of an activity's messages: author's avatar (opens the author's
 * page), nickname, time, text and a grid of pictures that opens the picture browser.
 */
public class CircleMsgAdapter extends ActMsgAdapter {

	public CircleMsgAdapter(Context context, List<CircleMsgModel> list) {
		super(context, list);
	}
}
