// Stand-in for the Baidu map SDK's MapView: a renderer that can't be had here; this View draws no
// tiles, only the centre and zoom as text and the user's marker (when enabled) in the middle.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xEE, 0xEA, 0xE2));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(14 * getResources().getDisplayMetrics().density);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int cx = getWidth() / 2;
		int cy = getHeight() / 2;
		if (map.center != null) {
			canvas.drawText(map.center.latitude + ", " + map.center.longitude + "  z" + map.zoom, cx,
					getHeight() - paint.getTextSize(), paint);
		}
		if (map.myLocationEnabled && map.myLocationData != null && map.locationConfiguration != null
				&& map.locationConfiguration.customMarker != null) {
			Drawable marker = getResources().getDrawable(map.locationConfiguration.customMarker.resourceId);
			int w = marker.getIntrinsicWidth() / 2;
			int h = marker.getIntrinsicHeight() / 2;
			marker.setBounds(cx - w, cy - h, cx + w, cy + h);
			marker.draw(canvas);
		}
	}
}
