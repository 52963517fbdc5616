package com.brabevia.mimi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brabevia.mimi.R;
import com.brabevia.mimi.model.MsgModel;

import java.util.List;

/**
 * Activity messages on the shared msg_item row: fixed icon and title, unread badge, time, content
 * and a detail arrow for messages that open an activity. The order and red packet messages show
 * the same row under their own title.
 */
public class MsgActAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<MsgModel> mList;
	private String mTitle;

	public MsgActAdapter(Context ctx, List<MsgModel> list) {
		this(ctx, list, "活动消息");
	}

	protected MsgActAdapter(Context ctx, List<MsgModel> list, String title) {
		mInflater = LayoutInflater.from(ctx);
		this.mList = list;
		mTitle = title;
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
		MsgModel msg = mList.get(position);

		holder.img.setImageResource(R.drawable.icon_notification);
		holder.name.setText(mTitle);
		// A status of "0" means unread.
		holder.new_msg_tag.setVisibility("0".equals(msg.getStatus()) ? View.VISIBLE : View.GONE);
		holder.time.setText(msg.getSendTime());
		holder.content.setText(msg.getContent());
		// The detail arrow shows only for messages that lead somewhere (isRedirect "1").
		holder.to_detail.setVisibility("1".equals(msg.getIsRedirect()) ? View.VISIBLE : View.GONE);
		return convertView;
	}

}
