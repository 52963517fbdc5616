/*
 * A single static pass-through; corner radius and output rules are those of
 * PhotoUtil.toRoundCorner.
 */
package com.brabevia.mimi.util;

import android.graphics.Bitmap;

public class ImageUtils {

	/**
	 * 圆角图片，角半径roundPx像素，同PhotoUtil.toRoundCorner
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		return PhotoUtil.toRoundCorner(bitmap, roundPx);
	}
}
