package com.brabevia.mimi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lidroid.xutils.BitmapUtils;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.model.MsgModel;
import com.brabevia.mimi.util.CustomUtils;

import java.util.List;

/**
 * Circle messages on the shared msg_item row: the circle's head picture (the redirect URL of a
 * circle message) and name, unread badge, time, content and a detail arrow.
 */
public class MsgCircleAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<MsgModel> mList;
	private BitmapUtils mBitmapUtils = MiMiApplication.getGlobalBitmapUtils();

	public MsgCircleAdapter(Context ctx, List<MsgModel> list) {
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
		MsgModel msg = mList.get(position);

		mBitmapUtils.display(holder.img, CustomUtils.get1b1Img(msg.getRedirectUrl()));
		holder.name.setText(msg.getTypeName());
		// A status of "0" means unread.
		holder.new_msg_tag.setVisibility("0".equals(msg.getStatus()) ? View.VISIBLE : View.GONE);
		holder.time.setText(msg.getSendTime());
		holder.content.setText(msg.getContent());
		// The detail arrow shows only for messages that lead somewhere (isRedirect "1").
		holder.to_detail.setVisibility("1".equals(msg.getIsRedirect()) ? View.VISIBLE : View.GONE);
		return convertView;
	}

}
