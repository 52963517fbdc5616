/*
 * Fills list rows for circle members, one row per CircleMemberModel in list order. Each row shows
 * a rounded avatar, the nickname, a role badge, the age, a sex icon and the signature. Members
 * whose group status is "4" also get a verification message block. Every call to getView writes
 * all eight widgets, so a recycled row does not carry over another member's badge, icon or
 * message.
 */
package com.brabevia.mimi.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.model.CircleMemberModel;
import com.brabevia.mimi.util.PhotoUtil;

import java.util.ArrayList;
import java.util.List;

public class CircleMemAdapter extends BaseAdapter {
	private Context context;
	private List<CircleMemberModel> userModels = new ArrayList<CircleMemberModel>();
	/**
	 * Taken from MiMiApplication, so it is the same instance AlbumAdapter uses for its grid cells.
	 */
	private BitmapUtils mBitmapUtils = MiMiApplication.getGlobalBitmapUtils();
	public CircleMemAdapter(List<CircleMemberModel> userModels,Context context) {
		this.userModels = userModels;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The list given to the constructor is not null-checked here, so it must be non-null.
		return userModels.size();
	}

	@Override
	public Object getItem(int position) {
		return userModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.circle_member_item, null);
		}
		ImageView iv_mem_head = (ImageView) convertView.findViewById(R.id.iv_mem_head);
		TextView tv_mem_name = (TextView) convertView.findViewById(R.id.tv_mem_name);
		ImageView iv_role = (ImageView) convertView.findViewById(R.id.iv_role);
		TextView tv_mem_age = (TextView) convertView.findViewById(R.id.tv_mem_age);
		ImageView iv_mem_sex = (ImageView) convertView.findViewById(R.id.iv_mem_sex);
		TextView tv_mem_sign = (TextView) convertView.findViewById(R.id.tv_mem_sign);
		LinearLayout ll_verify = (LinearLayout) convertView.findViewById(R.id.ll_verify);
		TextView tv_verifyMsg = (TextView) convertView.findViewById(R.id.tv_verifyMsg);

		// On a successful load the avatar bitmap is rounded by
		// MiMiApplication.ROUND_CORNER_PIXELS; on failure default_img is shown.
		mBitmapUtils.display(iv_mem_head, userModels.get(position).getImgUrl(),new BitmapLoadCallBack<View>() {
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
		tv_mem_name.setText(userModels.get(position).getNickname());
		// Visibility is restored first because a recycled row may have hidden the badge. Role "2"
		// shows circle_owner and "1" shows circle_manager; any other value, including null, hides
		// the badge.
		iv_role.setVisibility(View.VISIBLE);
		if("2".equals(userModels.get(position).getRole())){
			iv_role.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_owner));
		}else if("1".equals(userModels.get(position).getRole())){
			iv_role.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_manager));
		}else{
			iv_role.setVisibility(View.GONE);
		}
		// 是否是待审批的成员
		if("4".equals(userModels.get(position).getGroupUserStatus())){
			ll_verify.setVisibility(View.VISIBLE);
			tv_verifyMsg.setText(userModels.get(position).getVerifyMsg());
		}else{
			// Hiding the block for every other status clears a verification message left over from
			// a recycled row.
			ll_verify.setVisibility(View.GONE);
		}
		tv_mem_age.setText(userModels.get(position).getAge()+"岁");
		if ("0".equals(userModels.get(position).getSex())) {
			iv_mem_sex.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.sex_girl));
		} else if("1".equals(userModels.get(position).getSex())) {
			iv_mem_sex.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.sex_boy));
		} else {
			// Any sex value other than "0" or "1", including null, clears the icon, so the
			// previous member's icon is not kept.
			iv_mem_sex.setImageDrawable(null);
		}
		// A null signature and an empty one both fall back to the fixed placeholder text.
		if(userModels.get(position).getSignature() != null && !"".equals(userModels.get(position).getSignature())){
			tv_mem_sign.setText(userModels.get(position).getSignature());
		}else{
			tv_mem_sign.setText("暂无个性签名。");
		}

		return convertView;
	}

}
