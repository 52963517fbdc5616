/*
 * Builds its pager in code, and the adapter makes each page on demand as a centered vertical
 * layout holding that page's text from PAGES. The page count follows the PAGES array, so adding a
 * string adds a page and moves the start button onto it. Pressing the button starts MainActivity
 * and finishes the guide, so back does not return to it.
 */
package com.brabevia.mimi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * First-run guide: a few swipeable pages; the last one has a button that opens MainActivity
 * (which marks the guide as seen) and closes the guide.
 */
public class GuideActivity extends Activity {

	private static final String[] PAGES = {
			"发现身边的KTV、酒吧和优惠套餐",
			"约上好友，一起参加精彩活动",
			"加入圈子，结识志同道合的朋友" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new GuidePagerAdapter());
		setContentView(pager);
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout page = new LinearLayout(GuideActivity.this);
			page.setOrientation(LinearLayout.VERTICAL);
			page.setGravity(Gravity.CENTER);
			TextView text = new TextView(GuideActivity.this);
			text.setText(PAGES[position]);
			text.setTextSize(20);
			page.addView(text);
			// With three entries, only position 2 gets the button.
			if (position == PAGES.length - 1) {
				Button start = new Button(GuideActivity.this);
				start.setText("立即体验");
				start.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(GuideActivity.this, MainActivity.class));
						finish();
					}
				});
				page.addView(start);
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Dropped pages are removed, so the pager can build them again later through
			// instantiateItem.
			container.removeView((View) object);
		}
	}
}
