/*
 * Reacts to SMS provider changes once the caller registers it. The handler given to super also
 * runs onChange, and the code it finds goes back through that same handler.
 */
package com.brabevia.mimi.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信监听：注册到content://sms，短信库变化时读取收件箱最新一条短信，取出其中4到6位的数字验证码，
 * 以what=1、obj=验证码字符串发给handler
 */
public class VerifySMSUtil extends ContentObserver {

	/**
	 * Lookarounds reject parts of longer numbers: 1234567 yields nothing, while "code 4821" yields
	 * 4821.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private Context context;
	private Handler handler;

	public VerifySMSUtil(Context context, Handler handler) {
		super(handler);
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "body" }, null, null, "date desc");
		if (cursor == null) {
			return;
		}
		try {
			// Sorted by date desc, so the first row is the newest message; a null body is skipped.
			if (cursor.moveToFirst() && cursor.getString(0) != null) {
				Matcher matcher = CODE.matcher(cursor.getString(0));
				if (matcher.find()) {
					handler.obtainMessage(1, matcher.group()).sendToTarget();
				}
			}
		} finally {
			cursor.close();
		}
	}
}
