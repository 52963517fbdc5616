package com.brabevia.mimi.adapters;

import android.content.Context;
import android.view.View;

import com.brabevia.mimi.R;
import com.brabevia.mimi.model.MsgModel;

import java.util.List;

/**
 * Activity messages on the shared msg_item row: fixed icon and title, unread badge, time, content
 * and a detail arrow for messages that open an activity. The order and red packet messages show
 * the same row under their own title.
 */
public class MsgActAdapter extends MsgRowAdapter<MsgModel> {

	private String mTitle;

	public MsgActAdapter(Context ctx, List<MsgModel> list) {
		this(ctx, list, "活动消息");
	}

	protected MsgActAdapter(Context ctx, List<MsgModel> list, String title) {
		super(ctx, list);
		mTitle = title;
	}

	@Override
	protected void fill(MsgViewHolder holder, MsgModel msg) {
		holder.img.setImageResource(R.drawable.icon_notification);
		holder.name.setText(mTitle);
		// A status of "0" means unread.
		holder.new_msg_tag.setVisibility("0".equals(msg.getStatus()) ? View.VISIBLE : View.GONE);
		holder.time.setText(msg.getSendTime());
		holder.content.setText(msg.getContent());
		// The detail arrow shows only for messages that lead somewhere (isRedirect "1").
		holder.to_detail.setVisibility("1".equals(msg.getIsRedirect()) ? View.VISIBLE : View.GONE);
	}
}
