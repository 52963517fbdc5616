package com.brabevia.mimi.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.fragment.PersonDetailFragment;
import com.brabevia.mimi.model.CircleMsgModel;
import com.brabevia.mimi.picbrowser.ImagePagerActivity;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.CustomUtils;
import com.brabevia.mimi.widget.NoScrollGridView;

import java.util.List;

/**
 * Messages of a circle: author's avatar (opens the author's page), nickname, time, text and a grid
 * of pictures (a tap opens the picture browser at that picture).
 */
public class CircleMsgAdapter extends BaseAdapter {
	private Context mContext;
	private List<CircleMsgModel> mList;
	private BitmapUtils mBitmapUtils = MiMiApplication.getGlobalBitmapUtils();

	public CircleMsgAdapter(Context context, List<CircleMsgModel> list) {
		mContext = context;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.circle_msg_item, null);
			convertView.setTag(new ViewHolder(convertView));
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final CircleMsgModel msg = mList.get(position);
		mBitmapUtils.display(holder.iv_user_head, CustomUtils.get1b1Img(msg.getImgKey()));
		holder.tv_user_name.setText(msg.getNickName());
		holder.tv_send_time.setText(msg.getAddTime());
		holder.tv_circle_msg_content.setText(msg.getContent());
		holder.iv_user_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent((Activity) mContext,
						PersonDetailFragment.class);
				intent.putExtra("friendId", msg.getUserId());
				mContext.startActivity(intent);
			}
		});

		final String[] urls = msg.getImageUrls();
		if (urls != null && urls.length > 0) {
			holder.gv_circle_msg_gridview.setVisibility(View.VISIBLE);
			holder.gv_circle_msg_gridview.setAdapter(new GridImagesAdapter(urls, mContext));
			holder.gv_circle_msg_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
					Intent intent = new Intent(mContext, ImagePagerActivity.class);
					intent.putExtra("images", urls);
					intent.putExtra("image_index", index);
					mContext.startActivity(intent);
				}
			});
		} else {
			holder.gv_circle_msg_gridview.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.iv_user_head)
		private ImageView iv_user_head;
		@ViewInject(R.id.tv_user_name)
		private TextView tv_user_name;
		@ViewInject(R.id.tv_send_time)
		private TextView tv_send_time;
		@ViewInject(R.id.tv_circle_msg_content)
		private TextView tv_circle_msg_content;
		@ViewInject(R.id.gv_circle_msg_gridview)
		private NoScrollGridView gv_circle_msg_gridview;

		private ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}
}
