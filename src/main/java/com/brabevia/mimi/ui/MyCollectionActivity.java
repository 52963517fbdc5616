/*
 * Shows three collection list pages in a swipeable pager, with a tab indicator above it and one
 * title bar shared by all pages. onCreate binds the views, wraps the title bar in a controller,
 * and then wires the pager and the indicator. The adapter creates each page on demand and records
 * it in the fragments array. When a page is selected, the activity looks it up there and, if it
 * implements TitleBarAttention, lets it reconfigure the shared title bar.
 */
package com.brabevia.mimi.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.viewpagerindicator.TabPageIndicator;
import com.brabevia.mimi.R;
import com.brabevia.mimi.fragment.BaseListFragment;
import com.brabevia.mimi.fragment.MyCollectionComboFragment;
import com.brabevia.mimi.fragment.MyCollectionProductFragment;
import com.brabevia.mimi.fragment.MyCollectionStoreFragment;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

public class MyCollectionActivity extends ActionBarActivity{
	
	@ViewInject(R.id.view_pager)
	private ViewPager pager;
	@ViewInject(R.id.indicator)
	private TabPageIndicator indicator;

	/**
	 * Filled by getItem, indexed by page position. getItem runs only when the fragment manager
	 * holds no fragment for that position, for example not when it restores pages after
	 * recreation, so an entry can stay null. The instanceof check in onPageSelected is false for
	 * null and skips it.
	 */
	Fragment[] fragments = new Fragment[3];

	/**
	 * Tab titles, in the same order as the cases in getItem; getCount returns its length, so the
	 * pager has three pages.
	 */
	private String[] CONTENT = new String[] { "店铺", "套餐","单品" };

	@ViewInject(R.id.view_title_bar_ref)
	private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Must come before setContentView; the screen draws its own title bar from the layout
		// instead.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.pageview_activity);
		// Binds the @ViewInject fields from the layout, so it must follow setContentView and
		// precede any use of those fields, including the controller built next.
		ViewUtils.inject(MyCollectionActivity.this);
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);

		// The listener goes on the indicator rather than the pager because the indicator registers
		// itself as the pager's listener and forwards page changes.
		indicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					public void onPageScrollStateChanged(int arg0) {
					}

					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					public void onPageSelected(int position) {
						Fragment f = fragments[position];
						if (f instanceof TitleBarAttention) {
							TitleBarAttention tb = (TitleBarAttention) f;
							// Hands the shared title bar to the selected page. A page also
							// configures the same bar when it is created, but only if it is the
							// current page.
							tb.initTitleBar(MyCollectionActivity.this.titleBarViewController);
						}
					}
				});

		FragmentPagerAdapter adapter = new BaseFragmentAdapter(
				getSupportFragmentManager());

		// The indicator builds its tabs from the pager's adapter, so the adapter is set first.
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
	}

	class BaseFragmentAdapter extends FragmentPagerAdapter {

		public BaseFragmentAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {
			BaseListFragment f = null;
			switch (position) {
			case 0:
				MyCollectionStoreFragment myCollectStoreFragment = new MyCollectionStoreFragment();
				// Position 0 always configures the title bar when it is created, since it is the
				// page shown first.
				myCollectStoreFragment.initTitleBar(titleBarViewController);
				fragments[position] = myCollectStoreFragment;
				f = myCollectStoreFragment;
				break;
				
			case 1:
				MyCollectionComboFragment myCollectComboFragment = new MyCollectionComboFragment();
				// A page created off-screen leaves the bar alone and is configured later through
				// onPageSelected.
				if (position == pager.getCurrentItem())
					myCollectComboFragment.initTitleBar(titleBarViewController);
				fragments[position] = myCollectComboFragment;
				f = myCollectComboFragment;
				break;
				
			case 2:
				MyCollectionProductFragment myCollectProductFragment = new MyCollectionProductFragment();
				if (position == pager.getCurrentItem())
					myCollectProductFragment.initTitleBar(titleBarViewController);
				fragments[position] = myCollectProductFragment;
				f = myCollectProductFragment;
				break;
			}
			return f;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside CONTENT; toUpperCase leaves these characters
			// unchanged.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
	
	public TitleBarViewControllerNew getTitleBarViewController() {
		return titleBarViewController;
	}
	
	@Override
	public void onBackPressed() {
		// Back always closes the activity, without popping any fragment back stack first.
		this.finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// the menu key is consumed here
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
