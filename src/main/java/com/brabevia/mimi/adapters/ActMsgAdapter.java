/*
 * Binds a list of ActModelNew posts into list rows. Each row shows the poster's rounded avatar,
 * name, time and text, plus a grid of attached images when there are any. getView fills a row from
 * the item at its position and wires two clicks. Tapping the avatar opens PersonDetailFragment
 * inside FragmentContainerActivity with the poster's user id. Tapping a grid image opens
 * ImagePagerActivity through imageBrower at that image's index. The Context must be an Activity,
 * because the avatar click casts it to one.
 */
package com.brabevia.mimi.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.fragment.PersonDetailFragment;
import com.brabevia.mimi.model.ActModelNew;
import com.brabevia.mimi.picbrowser.ImagePagerActivity;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.CustomUtils;
import com.brabevia.mimi.util.PhotoUtil;
import com.brabevia.mimi.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class ActMsgAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this empty list with its argument. getCount treats a null list as
	 * zero rows.
	 */
	private List<? extends ActModelNew> actMsgList = new ArrayList<ActModelNew>();
	private BitmapUtils mBitmapUtils;
	private Context context;

	public ActMsgAdapter(Context context, List<? extends ActModelNew> actMsgList) {
		this.context = context;
		this.actMsgList = actMsgList;
		// Each adapter has its own BitmapUtils, with default_img as both the loading and the
		// failure placeholder.
		this.mBitmapUtils = new BitmapUtils(context);
		this.mBitmapUtils.configDefaultLoadingImage(R.drawable.default_img);
		this.mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_img);
	}

	@Override
	public int getCount() {
		return actMsgList == null ? 0 : actMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return actMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are reused without a holder. So every view is looked up again and every field
			// below is rewritten on each call, which keeps a recycled row from showing stale
			// content.
			convertView = LayoutInflater.from(context).inflate(R.layout.circle_msg_item, null);
		}
		ImageView iv_user_head = (ImageView) convertView.findViewById(R.id.iv_user_head);
		TextView tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
		TextView tv_send_time = (TextView) convertView.findViewById(R.id.tv_send_time);
		TextView tv_circle_msg_content = (TextView) convertView.findViewById(R.id.tv_circle_msg_content);
		NoScrollGridView gv_circle_msg_gridview = (NoScrollGridView) convertView
				.findViewById(R.id.gv_circle_msg_gridview);
		// The avatar URL comes from the item's image key through CustomUtils.get1b1Img. On success
		// the bitmap is rounded by MiMiApplication.ROUND_CORNER_PIXELS before it is shown; on
		// failure default_img is set.
		mBitmapUtils.display(iv_user_head,CustomUtils.get1b1Img(actMsgList.get(position).getImgKey()), new BitmapLoadCallBack<View>() {
		    @Override
		    public void onLoadCompleted(View container, String uri, Bitmap bitmap, 
		            BitmapDisplayConfig config, BitmapLoadFrom from) {
		        ((ImageView) container).setImageBitmap(PhotoUtil.toRoundCorner(bitmap, MiMiApplication.ROUND_CORNER_PIXELS));
		    }

		    @Override
		    public void onLoadFailed(View container, String uri, Drawable drawable) {
		    ((ImageView) container).setImageResource(R.drawable.default_img);
		    }
		});
		tv_user_name.setText(actMsgList.get(position).getNickName());
		tv_send_time.setText(actMsgList.get(position).getAddTime());
		tv_circle_msg_content.setText(actMsgList.get(position).getContent());

        // The position is copied into a final local so the anonymous listener can read it. The
        // item is then looked up from the shared list at click time.
        final int index=position;
		iv_user_head.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent_circle_mem = FragmentContainerActivity.getFragmentContainerActivityIntent((Activity)context, PersonDetailFragment.class);
            	intent_circle_mem.putExtra("friendId", actMsgList.get(index).getUserId());
                context.startActivity(intent_circle_mem);
                   
            }
        });
		final String[] urls = actMsgList.get(position).getImageUrls();
		// Both branches set visibility, because a recycled row may still show the grid from the
		// post it displayed before.
		if (urls != null && urls.length > 0) {
			gv_circle_msg_gridview.setVisibility(View.VISIBLE);
			gv_circle_msg_gridview.setAdapter(new GridImagesAdapter(urls, context));
			gv_circle_msg_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
					// Here position is the tapped cell, not the list row. Empty URL entries appear
					// in the grid but do not open the viewer.
					if (!urls[position].equals("")) {
						imageBrower(position, urls);
					}
				}
			});
		} else {
			gv_circle_msg_gridview.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 打开图片查看器
	 * 
	 * @param position
	 * @param imgUrls
	 */
	protected void imageBrower(int position, String[] imgUrls) {
		// The whole URL array is passed along with the tapped index, so the viewer can page
		// through every image of the post starting from that one.
		Intent intent = new Intent(context, ImagePagerActivity.class);
		
		// 图片url,这里可以用网络图片的url
		intent.putExtra("images", imgUrls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

}
