/*
 * Scales by display density and adds 0.5 before truncating: 3 dp at density 1.5 gives 4.5 + 0.5,
 * so 5.
 */
package com.brabevia.mimi.util;

import android.content.Context;

public class DisplayUtil {

	/**
	 * dp转px，四舍五入
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
