/*
 * Lists FriendModel entries on recycled pay_select_time_item rows, with the name in tv_time_name
 * and the phone number in tv_time. The views are looked up with findViewById on each call, because
 * no holder is kept.
 */
package com.brabevia.mimi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brabevia.mimi.R;
import com.brabevia.mimi.model.FriendModel;

import java.util.List;

/**
 * Past referrers in the pay screens' choice dialog, on the dialog's pay_select_time_item rows:
 * name and phone number.
 */
public class RecommendMenAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<FriendModel> mList;

	public RecommendMenAdapter(Context context, List<FriendModel> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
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
			// The price column is hidden only when a row is inflated. Recycled rows were inflated
			// here too, so they stay hidden.
			convertView = mInflater.inflate(R.layout.pay_select_time_item, null);
			// The row's price column has no use here.
			convertView.findViewById(R.id.tv_room_price).setVisibility(View.GONE);
		}
		// Both texts are set on every call, so a recycled row shows only the current referrer.
		FriendModel friend = mList.get(position);
		((TextView) convertView.findViewById(R.id.tv_time_name)).setText(friend.getFriendName());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(friend.getFriendPhone());
		return convertView;
	}
}
