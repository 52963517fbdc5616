package com.brabevia.mimi.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView for text with clickable spans (e.g. nicknames) inside a list row. With
 * LinkMovementMethod a plain TextView takes every touch, so the row's item click never fires; this
 * one takes only touches that land on a ClickableSpan and leaves the rest to the row.
 */
public class MyTextView extends TextView {

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		CharSequence text = getText();
		Layout layout = getLayout();
		if (text instanceof Spanned && layout != null) {
			int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
			int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
			int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			if (((Spanned) text).getSpans(offset, offset, ClickableSpan.class).length > 0) {
				return super.onTouchEvent(event);
			}
		}
		return false;
	}
}
