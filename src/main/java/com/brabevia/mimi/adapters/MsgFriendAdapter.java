package com.brabevia.mimi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lidroid.xutils.BitmapUtils;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.model.UserModelNew;
import com.brabevia.mimi.util.CustomUtils;

import java.util.List;

/**
 * Friend conversations on the shared msg_item row: the friend's avatar and nickname, an unread
 * badge, and the time and text of the last message.
 */
public class MsgFriendAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<UserModelNew> mList;
	private BitmapUtils mBitmapUtils = MiMiApplication.getGlobalBitmapUtils();

	public MsgFriendAdapter(Context ctx, List<UserModelNew> list) {
		mInflater = LayoutInflater.from(ctx);
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.msg_item, null);
			convertView.setTag(new MsgViewHolder(convertView));
		}
		MsgViewHolder holder = (MsgViewHolder) convertView.getTag();
		UserModelNew friend = mList.get(position);

		mBitmapUtils.display(holder.img, CustomUtils.get1b1Img(friend.getImgUrl()));
		holder.name.setText(friend.getNickname());
		// A status of "0" means unread; the list sets it to "1" when the chat is opened.
		holder.new_msg_tag.setVisibility("0".equals(friend.getStatus()) ? View.VISIBLE : View.GONE);
		holder.time.setText(friend.getSendTime());
		holder.content.setText(friend.getContent());
		// Every row opens the chat, so no detail arrow.
		holder.to_detail.setVisibility(View.GONE);
		return convertView;
	}

}
