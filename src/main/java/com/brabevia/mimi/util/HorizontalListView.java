/*
 * Lays out every adapter item side by side, scrolls itself with scrollTo, and uses a
 * GestureDetector to scroll and to hit-test taps. Every touch reaches the detector first. Once a
 * mostly horizontal scroll starts, mDragging makes onInterceptTouchEvent take the gesture from the
 * children, and the parent is asked not to intercept. mMaxScrollX, set in onLayout, bounds drags,
 * flings and setSelection through clamp.
 */
package com.brabevia.mimi.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表：把adapter的每一项从左到右排开，可左右拖动和快速滑动，点击某一项时回调
 * OnItemClickListener。每次数据变化都重新生成全部子项，适用于项数不多的列表。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	/** 最大横向滚动距离 */
	private int mMaxScrollX;
	/** 本次触摸是否已变成拖动；拖动时拦截事件，子项不再收到点击 */
	private boolean mDragging;

	/**
	 * Any change or invalidation rebuilds all children; no views are recycled.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				mDragging = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Decided once per touch: a move of dx 5, dy 3 starts dragging, while dx 2, dy 6
				// leaves the touch to the parent.
				if (!mDragging && Math.abs(distanceX) >= Math.abs(distanceY)) {
					mDragging = true;
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (mDragging) {
					// distanceX is the previous x minus the current x, so moving the finger left
					// increases the scroll offset.
					scrollTo(clamp(getScrollX() + (int) distanceX), 0);
				}
				return mDragging;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because the scroll offset moves against the finger; the
				// fling is limited to 0 to mMaxScrollX.
				mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Tap x is shifted by the scroll offset to match child positions, which are laid
				// out unscrolled.
				int x = (int) e.getX() + getScrollX();
				int y = (int) e.getY();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
							&& y < child.getBottom()) {
						// The child index equals the adapter position, because rebuild adds one
						// child per item in order.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		mScroller.forceFinished(true);
		scrollTo(0, 0);
		rebuild();
	}

	/** 没有选中项的概念 */
	@Override
	public View getSelectedView() {
		return null;
	}

	/** 滚动到使第position项出现在最左边（受最大滚动距离限制） */
	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			scrollTo(clamp(getChildAt(position).getLeft() - getPaddingLeft()), 0);
		}
	}

	/** 重新向adapter取得所有子项 */
	private void rebuild() {
		// The InLayout variants avoid a layout request per child; a single requestLayout follows
		// at the end.
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		int contentWidth = getPaddingLeft() + getPaddingRight();
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// Fixed widths are used exactly. Otherwise the child gets unlimited width, so items
			// are never squeezed to fit.
			int childWidthSpec = params.width >= 0
					? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding,
					params.height);
			child.measure(childWidthSpec, childHeightSpec);
			contentWidth += child.getMeasuredWidth();
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		// The wanted width is the sum of the children plus padding, and the height is the tallest
		// child plus padding. resolveSize fits both to the parent's spec.
		setMeasuredDimension(resolveSize(contentWidth, widthMeasureSpec),
				resolveSize(maxChildHeight + verticalPadding, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// Children ending at 900, with 10 right padding, in a view 400 wide give 510; content
		// narrower than the view gives 0.
		mMaxScrollX = Math.max(0, left + getPaddingRight() - (r - l));
		// Re-clamps the current offset, since the items or the width may have shrunk.
		scrollTo(clamp(getScrollX()), 0);
	}

	private int clamp(int scrollX) {
		return Math.max(0, Math.min(scrollX, mMaxScrollX));
	}

	@Override
	public void computeScroll() {
		// Steps a running fling each frame until the scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(clamp(mScroller.getCurrX()), 0);
			postInvalidateOnAnimation();
		}
	}

	/**
	 * 所有触摸事件先交给手势识别（它决定是否开始拖动），再照常分发，子项（如按钮）仍收到自己的事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean gesture = mGesture.onTouchEvent(ev);
		// The detector sees every event, even one that a child consumes.
		return super.dispatchTouchEvent(ev) || gesture;
	}

	/** 开始拖动后拦截，子项收到取消事件 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mDragging;
	}
}
