package com.brabevia.mimi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Layout around a scrolling view (its first child, e.g. a ScrollView) that loads more on a pull
 * up: when the content is scrolled to its end and dragged further up, the layout slides up to show
 * a footer below it. Released after the whole footer is in view, it calls onFooterRefresh and
 * keeps the footer shown until onFooterRefreshComplete; otherwise it slides back. Pulls are only
 * taken while setLoad(true) is in force and a listener is set.
 */
public class PullToRefreshView extends LinearLayout {

	private final TextView mFooter;
	private final int mTouchSlop;
	private OnFooterRefreshListener mListener;
	private boolean mLoad;
	private boolean mRefreshing;
	private float mDownY;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
		mFooter.setPadding(0, padding, 0, padding);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addView(mFooter);
	}

	public void setLoad(boolean load) {
		mLoad = load;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * Ends a load started by a pull and slides the footer out of view.
	 */
	public void onFooterRefreshComplete() {
		mRefreshing = false;
		scrollTo(0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The footer takes no room among the children; it gets its own height for onLayout.
		mFooter.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Placed just below the visible area, it shows only when the layout scrolls up.
		mFooter.layout(0, getHeight(), getWidth(), getHeight() + mFooter.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// An upward drag on content that cannot scroll any further is taken over.
			View content = getChildAt(0);
			return mLoad && mListener != null && !mRefreshing && mDownY - ev.getRawY() > mTouchSlop
					&& (content == mFooter || !content.canScrollVertically(1));
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mLoad || mListener == null || mRefreshing) {
			return super.onTouchEvent(ev);
		}
		int pulled = (int) Math.max(0, (mDownY - ev.getRawY()) / 2);
		int footerHeight = mFooter.getMeasuredHeight();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollTo(0, Math.min(pulled, footerHeight));
			mFooter.setText(pulled >= footerHeight ? "松开加载更多" : "上拉加载更多");
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulled >= footerHeight) {
				mRefreshing = true;
				mFooter.setText("正在加载...");
				mListener.onFooterRefresh(this);
			} else {
				scrollTo(0, 0);
			}
			return true;
		default:
			return true;
		}
	}

	/**
	 * Receives the load-more request of a pull up.
	 */
	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
