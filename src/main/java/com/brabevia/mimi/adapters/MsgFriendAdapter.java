package com.brabevia.mimi.adapters;

import android.content.Context;
import android.view.View;

import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.model.UserModelNew;
import com.brabevia.mimi.util.CustomUtils;

import java.util.List;

/**
 * Friend conversations on the shared msg_item row: the friend's avatar and nickname, an unread
 * badge, and the time and text of the last message.
 */
public class MsgFriendAdapter extends MsgRowAdapter<UserModelNew> {

	public MsgFriendAdapter(Context ctx, List<UserModelNew> list) {
		super(ctx, list);
	}

	@Override
	protected void fill(MsgViewHolder holder, UserModelNew friend) {
		MiMiApplication.getGlobalBitmapUtils().display(holder.img, CustomUtils.get1b1Img(friend.getImgUrl()));
		holder.name.setText(friend.getNickname());
		// A status of "0" means unread; the list sets it to "1" when the chat is opened.
		holder.new_msg_tag.setVisibility("0".equals(friend.getStatus()) ? View.VISIBLE : View.GONE);
		holder.time.setText(friend.getSendTime());
		holder.content.setText(friend.getContent());
		// Every row opens the chat, so no detail arrow.
		holder.to_detail.setVisibility(View.GONE);
	}
}
