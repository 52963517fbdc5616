/*
 * Shows UserModel entries as person rows, each with nickname, distance, an age badge coloured by
 * sex, a signature and a rounded avatar. The avatar loads through the application's shared
 * BitmapUtils. Rows are reused through a ViewHolder kept in the convertView tag. Each of these
 * views is rebound on every call, so a recycled row keeps nothing from the previous user.
 */
package com.brabevia.mimi.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.util.CustomUtils;
import com.brabevia.mimi.util.PhotoUtil;

import java.util.List;

public class PersonsAdapter extends BaseAdapter {

	private List<UserModel> mUsers;
	private LayoutInflater mLayoutInflater;
	private BitmapUtils mBitmapUtils;
	
	public PersonsAdapter(Context ctx, List<UserModel> users) {
		
		mBitmapUtils = MiMiApplication.getGlobalBitmapUtils();

		mLayoutInflater = LayoutInflater.from(ctx);
		
		mUsers = users;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return mUsers == null ? 0 : mUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView == null){

			convertView = mLayoutInflater.inflate(R.layout.common_item_person, null);
			ViewHolder viewHolder = new ViewHolder(convertView);
			
			convertView.setTag(viewHolder);
		}
		
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		UserModel user = mUsers.get(position);
		
		viewHolder.tv_title.setText(user.getNickname());
		viewHolder.tv_distance.setText(user.getDistance());
		String age = user.getAge();
		
		// 性别
		if("0".equals(user.getSex())){ //女
			viewHolder.sex_bg.setBackgroundResource(R.drawable.sex_bg_girl);
			viewHolder.tv_text1.setText("♀"+age);
		}else if("1".equals(user.getSex())){ //男
			viewHolder.sex_bg.setBackgroundResource(R.drawable.sex_bg_boy);
			viewHolder.tv_text1.setText("♂"+age);
		}else{
			viewHolder.sex_bg.setBackgroundResource(0);
			viewHolder.tv_text1.setText(age);
		}

		// 签名
		if(user.getSignature() != null && !"".equals(user.getSignature())){
			viewHolder.tv_text2.setText(user.getSignature());
		}else{
			viewHolder.tv_text2.setText("暂无个性签名。");
		}
		
		// 头像
		mBitmapUtils.display(viewHolder.iv_img, CustomUtils.get1b1Img(user.getImgUrl()), new BitmapLoadCallBack<View>() {

			// The avatar URL first goes through CustomUtils.get1b1Img. A failed load shows
			// default_img, and a successful one shows the bitmap with corners rounded by
			// ROUND_CORNER_PIXELS.
			@Override
			public void onLoadFailed(View view, String str, Drawable drawable) {
				((ImageView) view).setImageResource(R.drawable.default_img);
			}

			@Override
			public void onLoadCompleted(View view, String uri, Bitmap bitmap, BitmapDisplayConfig displayConfig, BitmapLoadFrom from) {
				((ImageView) view).setImageBitmap(PhotoUtil.toRoundCorner(bitmap, MiMiApplication.ROUND_CORNER_PIXELS));
			}
		});
		
		return convertView;
	}

	/**
	 * Holds the child views of one common_item_person row, injected by xUtils once, when the row
	 * is inflated.
	 */
	class ViewHolder {
		@ViewInject(R.id.iv_img)
		private ImageView iv_img;
		@ViewInject(R.id.is_online)
		private ImageView is_online;
		@ViewInject(R.id.tv_title)
		private TextView tv_title;
		@ViewInject(R.id.sex_bg)
		private LinearLayout sex_bg;
		@ViewInject(R.id.tv_distance)
		private TextView tv_distance;
		@ViewInject(R.id.tv_text1)
		private TextView tv_text1;
		@ViewInject(R.id.tv_text2)
		private TextView tv_text2;

		public ViewHolder(View v) {
			ViewUtils.inject(this, v);
		}

	}

}
