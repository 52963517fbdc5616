/*
 * Holds no logic; every call goes to DisplayUtil.dip2px.
 */
package com.brabevia.mimi.util;

import android.content.Context;

public class ScreenSizeUtils {

	/**
	 * dp转px，与DisplayUtil.dip2px相同
	 */
	public static int dip2px(Context context, float dpValue) {
		return DisplayUtil.dip2px(context, dpValue);
	}
}
