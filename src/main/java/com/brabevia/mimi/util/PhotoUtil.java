/*
 * Draws the source through a clamped BitmapShader into a new ARGB_8888 bitmap of the same size, so
 * only the rounded rectangle is painted and the corners stay transparent.
 */
package com.brabevia.mimi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class PhotoUtil {

	/**
	 * 返回圆角图片：与原图同样大小，四角按半径pixels（像素）裁成圆角，角外透明
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, float pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		// Anti-aliasing smooths the curved edges.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), pixels, pixels,
				paint);
		return output;
	}
}
