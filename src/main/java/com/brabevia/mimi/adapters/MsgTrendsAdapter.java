package com.brabevia.mimi.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brabevia.mimi.R;
import com.brabevia.mimi.model.MsgModel;

import java.util.List;

/**
 * Adapter for activity messages. It has the same layout and flow as MsgSystemAdapter but its own
 * icon, title and prefs key.
 */
public class MsgTrendsAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	
	private List<MsgModel> mList;
	
	public static final String HAVENOREADTRENDSMSG="isHaveNoReadTrendsMsg";
	
	public MsgTrendsAdapter(Context ctx, List<MsgModel> list) {
		mContext = ctx;
		mInflater = LayoutInflater.from(mContext);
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
		
		MsgViewHolder holder = null;
		
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.msg_item, null);
			holder = new MsgViewHolder(convertView);

			convertView.setTag(holder);
		}

		// Both fresh and recycled views are read back from the tag, so the holder is always the
		// one attached to this view.
		holder = (MsgViewHolder) convertView.getTag();
		MsgModel msg = mList.get(position);
		
		holder.img.setImageResource(R.drawable.msg_trends);
		holder.name.setText("动态消息");
		
		// A status of "0" means unread. Any other value, null included, hides the badge.
		if("0".equals(msg.getStatus())){
			holder.new_msg_tag.setVisibility(View.VISIBLE);
		}else{
			holder.new_msg_tag.setVisibility(View.GONE);
		}
		
		// The unread flag in the "mimi" prefs is rewritten on every bind from this row's status
		// alone, so it ends up matching the row bound last.
		SharedPreferences sp=mContext.getSharedPreferences("mimi", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		if(msg.getStatus().equals("0")){
			editor.putBoolean(HAVENOREADTRENDSMSG, true);
			editor.commit();
		}else{
			editor.putBoolean(HAVENOREADTRENDSMSG, false);
			editor.commit();
		}
		
		holder.time.setText(msg.getSendTime());
		holder.content.setText(msg.getContent());
		// The detail arrow shows only when isRedirect is exactly "1".
		if("1".equals(msg.getIsRedirect())){
			holder.to_detail.setVisibility(View.VISIBLE);
		}else{
			holder.to_detail.setVisibility(View.GONE);
		}
		return convertView;
	}

}
