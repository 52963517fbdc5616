// Replacement of xUtils 2's PauseOnScrollListener: pauses BitmapUtils' loading while a list scrolls or flings.
package com.lidroid.xutils.bitmap;

import android.widget.AbsListView;

import com.lidroid.xutils.BitmapUtils;

public class PauseOnScrollListener implements AbsListView.OnScrollListener {

	private final BitmapUtils bitmapUtils;
	private final boolean pauseOnScroll;
	private final boolean pauseOnFling;

	public PauseOnScrollListener(BitmapUtils bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling) {
		this.bitmapUtils = bitmapUtils;
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			bitmapUtils.resumeTask();
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			if (pauseOnScroll) {
				bitmapUtils.pauseTask();
			}
			break;
		case SCROLL_STATE_FLING:
			if (pauseOnFling) {
				bitmapUtils.pauseTask();
			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
