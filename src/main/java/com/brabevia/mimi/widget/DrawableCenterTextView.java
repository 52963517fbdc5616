package com.brabevia.mimi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView whose left drawable and text are centred together as one block, which plain gravity
 * cannot do (it centres the text only and keeps the drawable at the edge).
 */
public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The text is laid out from the left; onDraw then shifts drawable and text to the middle.
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable left = getCompoundDrawables()[0];
		if (left != null) {
			float contentWidth = getPaint().measureText(getText().toString()) + left.getIntrinsicWidth()
					+ getCompoundDrawablePadding();
			float space = getWidth() - getPaddingLeft() - getPaddingRight();
			canvas.translate((space - contentWidth) / 2, 0);
		}
		super.onDraw(canvas);
	}
}
