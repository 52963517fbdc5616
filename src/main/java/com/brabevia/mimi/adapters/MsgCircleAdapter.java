package com.brabevia.mimi.adapters;

import android.content.Context;
import android.view.View;

import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.model.MsgModel;
import com.brabevia.mimi.util.CustomUtils;

import java.util.List;

/**
 * Circle messages on the shared msg_item row: the circle's head picture (the redirect URL of a
 * circle message) and name, unread badge, time, content and a detail arrow.
 */
public class MsgCircleAdapter extends MsgRowAdapter<MsgModel> {

	public MsgCircleAdapter(Context ctx, List<MsgModel> list) {
		super(ctx, list);
	}

	@Override
	protected void fill(MsgViewHolder holder, MsgModel msg) {
		MiMiApplication.getGlobalBitmapUtils().display(holder.img, CustomUtils.get1b1Img(msg.getRedirectUrl()));
		holder.name.setText(msg.getTypeName());
		// A status of "0" means unread.
		holder.new_msg_tag.setVisibility("0".equals(msg.getStatus()) ? View.VISIBLE : View.GONE);
		holder.time.setText(msg.getSendTime());
		holder.content.setText(msg.getContent());
		// The detail arrow shows only for messages that lead somewhere (isRedirect "1").
		holder.to_detail.setVisibility("1".equals(msg.getIsRedirect()) ? View.VISIBLE : View.GONE);
	}
}
