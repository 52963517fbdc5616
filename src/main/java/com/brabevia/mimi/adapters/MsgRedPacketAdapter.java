package com.brabevia.mimi.adapters;

import android.content.Context;

import com.brabevia.mimi.model.MsgModel;

import java.util.List;

/**
 * Red packet messages: the rows of MsgActAdapter, titled 红包消息.
 */
public class MsgRedPacketAdapter extends MsgActAdapter {

	public MsgRedPacketAdapter(Context ctx, List<MsgModel> list) {
		super(ctx, list, "红包消息");
	}
}
