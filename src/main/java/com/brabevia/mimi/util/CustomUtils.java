/*
 * Static helpers: confirming and placing a phone call, opening the map or login screen inside
 * FragmentContainerActivity, opening a share dialog, and adding thumbnail parameters to image
 * URLs.
 */
package com.brabevia.mimi.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.brabevia.mimi.SweetAlert.SweetAlertDialog;
import com.brabevia.mimi.fragment.BaiduMapFragment;
import com.brabevia.mimi.fragment.LoginFragment;
import com.brabevia.mimi.ui.FragmentContainerActivity;

public class CustomUtils {
	
	/**
	 * The dialog shows the number as its title, and the call starts only after Confirm. The CALL
	 * action dials without further prompting and needs the CALL_PHONE permission.
	 */
	public static void toCall(final Context context,final String tel){
		new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
		.setTitleText(tel)
		.setContentText("是否拨打电话？")
		.setConfirmText("拨打")
		.setConfirmClickListener(
				new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						Intent calintent = new Intent(
								"android.intent.action.CALL",
								Uri.parse("tel:" + tel));
						// Needed when the context is not an Activity, since starting an activity
						// from such a context requires a new task.
						calintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(calintent);
						sDialog.dismiss();
					}
				}).setCancelText("不了")
				.showCancelButton(true)
				.setCancelClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
							}
						}).show();
	}
	
	public static void toMap(Context context, String lat, String lng) {
		
		// Both coordinates must be non-null; otherwise a toast is shown and nothing opens. They
		// travel as strings, not numbers.
		if(lat != null && lng != null){
			Intent intent = new Intent(context, FragmentContainerActivity.class);
			intent.putExtra("FRAGMENT_CLASS_NAME", BaiduMapFragment.class.getName());
			intent.putExtra("lat", lat);
			intent.putExtra("lng", lng);
			context.startActivity(intent);
		}else{
			ToastShowMessage.showShortToast(context, "获取位置信息失败，请稍后再试");
		}
		
	}
	public static void toLogin(Context context){
		Intent intent = new Intent(context, FragmentContainerActivity.class);
		intent.putExtra("FRAGMENT_CLASS_NAME",
				LoginFragment.class.getName());
		context.startActivity(intent);
	}
	public static void toShare(boolean isSilent,String platform,String shareTitle,String shareTitleUrl,String shareContent,
			String shareImUrl,Context context) {
		final OnekeyShare oks = new OnekeyShare();
		oks.setAddress("");
		oks.setTitle(shareTitle);
		// 使用对话框形式显示分享界面
		oks.setDialogMode();
		oks.setTitleUrl(shareTitleUrl);
		// The link is appended to the body text as well as being set as the title link.
		oks.setText(shareContent+shareTitleUrl);
		// fall back to a placeholder image when no image url is given
		if("".equals(shareImUrl)){
			oks.setImageUrl("http://demo.shop.example/"+"images/img_no.jpg");
		}else{
			oks.setImageUrl(shareImUrl);
		}
		oks.setUrl(shareTitleUrl);
		oks.setComment("");
		oks.setSite("咪咪");
		oks.setSiteUrl(shareTitleUrl);
		oks.setSilent(isSilent);
		// The platform is set only when one is given.
		if (platform != null) {
			oks.setPlatform(platform);
		}

		// 执行分享
		oks.show(context);
	}
	
	/**
	 * Returns null for null. A url already containing "/thumbnail" is returned unchanged so the
	 * parameters are not added twice; any other url gets a fixed suffix with auto-orient, jpg
	 * format, a thumbnail/100x step and interlacing. The suffix starts with "?", so it expects a
	 * url without a query string.
	 */
	public static String get4b3Img(String url){
		if(url == null){
			return null;
		}
		String cutStr = "/thumbnail";
		if(url.indexOf(cutStr) == -1){
			return url+"?imageMogr2/auto-orient/format/jpg"+"/thumbnail/100x"+"/interlace/1";
		}else{
			return url;
		}
	}
	/**
	 * Same logic as get4b3Img, after logging the url.
	 */
	public static String get1b1Img(String url){
		Log.i("tag", "好友头像="+url);
		if(url == null){
			return null;
		}
		String cutStr = "/thumbnail";
		if(url.indexOf(cutStr) == -1){
			return url+"?imageMogr2/auto-orient/format/jpg"+"/thumbnail/100x"+"/interlace/1";
		}else{
			return url;
		}
	}	
}
