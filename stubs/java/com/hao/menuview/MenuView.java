// Replacement for the MenuView library (com.hao.menuview), which no registry here serves: a
// horizontal row of equal items (icon over text) that reports the tapped index and can show a
// small badge at an item's top-right corner.
package com.hao.menuview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MenuView extends LinearLayout {
	public interface OnItemSelectedListener {
		boolean onItemSelected(View view, int position);
	}

	private final List<ImageView> icons = new ArrayList<ImageView>();
	private final List<ImageView> badges = new ArrayList<ImageView>();

	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/** Adds an item at the end; tapping it marks it selected and tells the listener its index. */
	public void addItem(String text, Drawable icon, final OnItemSelectedListener listener) {
		final int position = getChildCount();
		FrameLayout item = new FrameLayout(getContext());
		LinearLayout column = new LinearLayout(getContext());
		column.setOrientation(VERTICAL);
		column.setGravity(Gravity.CENTER);
		ImageView iconView = new ImageView(getContext());
		iconView.setImageDrawable(icon);
		column.addView(iconView);
		if (text != null && text.length() > 0) {
			TextView textView = new TextView(getContext());
			textView.setText(text);
			column.addView(textView);
		}
		item.addView(column, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ImageView badge = new ImageView(getContext());
		badge.setVisibility(GONE);
		item.addView(badge, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < getChildCount(); i++) {
					getChildAt(i).setSelected(i == position);
				}
				listener.onItemSelected(v, position);
			}
		});
		icons.add(iconView);
		badges.add(badge);
		addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	/** Selects the item as a tap on it would. */
	public void setSelection(int position) {
		getChildAt(position).performClick();
	}

	/** Replaces the icon of the item at position. */
	public void initAllItemView(int position, Drawable icon) {
		icons.get(position).setImageDrawable(icon);
	}

	public void showNewMsgTag(int position, int resId) {
		ImageView badge = badges.get(position);
		badge.setImageResource(resId);
		badge.setVisibility(VISIBLE);
	}

	public void goneNewMsgTag(int position) {
		badges.get(position).setVisibility(GONE);
	}
}
