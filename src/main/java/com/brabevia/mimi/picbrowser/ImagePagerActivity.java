/*
 * Builds a ViewPager in code, with no layout file. Its adapter creates one ImageView per url on
 * demand and loads it through the application's shared bitmap loader. Pages the pager drops are
 * removed from the container again.
 */
package com.brabevia.mimi.picbrowser;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brabevia.mimi.MiMiApplication;

/**
 * Full-screen picture browser: swipes through the urls in the "images" extra (String[]),
 * starting at the "image_index" extra.
 */
public class ImagePagerActivity extends Activity {

	private static final String EXTRA_IMAGE_URLS = "images";
	private static final String EXTRA_IMAGE_INDEX = "image_index";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Callers must pass the array, since getCount reads urls.length.
		final String[] urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its own ImageView, so identity comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ImagePagerActivity.this);
				MiMiApplication.getGlobalBitmapUtils().display(imageView, urls[position]);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Set after setAdapter, because the pager needs the adapter to place the item. An index of
		// 3 with five urls opens the fourth picture; without the extra it opens the first.
		pager.setCurrentItem(getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0));
		setContentView(pager);
	}
}
