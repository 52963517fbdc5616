/*
 * Inflates msg_item only when no row is offered for recycling and keeps a MsgViewHolder in the
 * row's tag. It then passes that holder and the item at the position to the subclass's fill. The
 * list is kept as given, not copied, so changes to it appear after notifyDataSetChanged.
 */
package com.brabevia.mimi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brabevia.mimi.R;

import java.util.List;

/**
 * Items on the shared msg_item row (picture, name, unread badge, time, content, detail arrow);
 * subclasses fill a row from one item.
 */
public abstract class MsgRowAdapter<T> extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<T> mList;

	public MsgRowAdapter(Context ctx, List<T> list) {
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
		fill((MsgViewHolder) convertView.getTag(), mList.get(position));
		return convertView;
	}

	/**
	 * Runs for every shown row, new or recycled. It must therefore set every view it uses,
	 * including visibility, or values from an earlier item stay on screen.
	 */
	protected abstract void fill(MsgViewHolder holder, T item);
}
