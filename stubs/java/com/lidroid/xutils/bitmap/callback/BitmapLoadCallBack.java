// Replacement of xUtils 2's BitmapLoadCallBack: receives the outcome of BitmapUtils.display on the main thread.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {

	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap,
			BitmapDisplayConfig config, BitmapLoadFrom from);

	/** drawable is the configured load-failed image (may be null). */
	public abstract void onLoadFailed(T container, String uri, Drawable drawable);

	/** Shows the drawable as an ImageView's image, or as another view's background. */
	public void setDrawable(T container, Drawable drawable) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(drawable);
		} else {
			container.setBackgroundDrawable(drawable);
		}
	}
}
