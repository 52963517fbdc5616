package com.brabevia.mimi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * No-scroll TextView for long descriptions: it never scrolls its own text, so a text taller than
 * the view always shows from its first line and only the surrounding list or ScrollView moves.
 */
public class NsTextView extends TextView {

	public NsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void scrollTo(int x, int y) {
		// TextView scrolls itself to keep the cursor or selection in view; the text stays put.
	}
}
