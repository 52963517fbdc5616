package com.brabevia.mimi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh and load-more. Its refresh header is always the first header
 * view, so the first data row sits at position 1 (callers read their lists at position - 1). The
 * header has no height until the list, scrolled to the top, is pulled down; releasing it beyond
 * REFRESH_HEIGHT_DP starts a refresh that lasts until stopRefresh. The footer, added with the
 * adapter, offers "load more" while setPullLoadEnable(true) is in force: a click on it, or a
 * scroll that ends at the bottom of the list, calls onLoadMore once; the next
 * setPullLoadEnable (called when the page has arrived) makes it available again.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	private static final int REFRESH_HEIGHT_DP = 60;
	/** A pull moves the header by the finger's distance divided by this. */
	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;

	private final LinearLayout mHeaderContent;
	private final TextView mHeaderHint;
	private final int mRefreshHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;
	private float mLastY = -1;

	private final TextView mFooterHint;
	private boolean mFooterAdded;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
		mRefreshHeight = (int) (REFRESH_HEIGHT_DP * context.getResources().getDisplayMetrics().density);

		// The header's outer layout keeps its place in the list; the inner one changes height.
		LinearLayout header = new LinearLayout(context);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderContent.addView(mHeaderHint);
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		mFooterHint = new TextView(context);
		mFooterHint.setGravity(Gravity.CENTER);
		int padding = mRefreshHeight / 4;
		mFooterHint.setPadding(0, padding, 0, padding);
		mFooterHint.setVisibility(View.GONE);
		mFooterHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the first adapter, so it always follows the data rows.
		if (!mFooterAdded) {
			LinearLayout footer = new LinearLayout(getContext());
			footer.addView(mFooterHint, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			addFooterView(footer, null, false);
			mFooterAdded = true;
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	/**
	 * Shows ("查看更多") or hides the footer and ends a running load-more.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mPullLoading = false;
		mFooterHint.setText("查看更多");
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Ends a refresh started by a pull and closes the header.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The list listens to its own scrolling; the caller's listener is told of every event.
		mScrollListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeaderContent.getLayoutParams().height;
			// A downward pull at the very top of the list, or any move while the header is open,
			// resizes the header instead of scrolling.
			if (mEnablePullRefresh && !mPullRefreshing && (height > 0 || (deltaY > 0 && !canScrollVertically(-1)))) {
				int step = (int) (deltaY / PULL_RATIO);
				setHeaderHeight(height + step);
				// Distance not yet turned into header height carries over to the next move.
				mLastY -= deltaY - step * PULL_RATIO;
				mHeaderHint.setText(mHeaderContent.getLayoutParams().height > mRefreshHeight ? "松开刷新数据" : "下拉刷新");
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mPullRefreshing && mHeaderContent.getLayoutParams().height > 0) {
				if (mEnablePullRefresh && mHeaderContent.getLayoutParams().height > mRefreshHeight) {
					mPullRefreshing = true;
					setHeaderHeight(mRefreshHeight);
					mHeaderHint.setText("正在刷新...");
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A scroll that comes to rest with the footer in view asks for the next page.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading && mListener != null) {
			mPullLoading = true;
			mFooterHint.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	/**
	 * Receives the list's refresh and load-more requests.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
