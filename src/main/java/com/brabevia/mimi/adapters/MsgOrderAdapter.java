package com.brabevia.mimi.adapters;

import android.content.Context;

import com.brabevia.mimi.model.MsgModel;

import java.util.List;

/**
 * Order messages: the rows of MsgActAdapter, titled 订单消息.
 */
public class MsgOrderAdapter extends MsgActAdapter {

	public MsgOrderAdapter(Context ctx, List<MsgModel> list) {
		super(ctx, list, "订单消息");
	}
}
