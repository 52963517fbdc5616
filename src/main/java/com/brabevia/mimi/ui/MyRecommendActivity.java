/*
 * Shows the recommendations for one circle as three tabbed pages, taking the circle from the
 * launching intent and handing it to every page. onCreate reads the extra, binds views, styles the
 * title bar with a fixed title and a back button, then wires the pager and the indicator. The
 * adapter creates each page with the same argument bundle and records it in the fragments array.
 * onPageSelected fetches the selected page from that array and, if it implements
 * TitleBarAttention, lets it reconfigure the shared bar.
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
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.viewpagerindicator.TabPageIndicator;
import com.brabevia.mimi.R;
import com.brabevia.mimi.fragment.MyRecommendBaseFragment;
import com.brabevia.mimi.fragment.MyRecommendComboFragment;
import com.brabevia.mimi.fragment.MyRecommendProductFragment;
import com.brabevia.mimi.fragment.MyRecommendStoreFragment;
import com.brabevia.mimi.model.CircleModel;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

public class MyRecommendActivity extends ActionBarActivity {

	@ViewInject(R.id.view_pager)
	private ViewPager pager;
	@ViewInject(R.id.indicator)
	private TabPageIndicator indicator;

	/**
	 * Filled by getItem by position. Entries stay null for pages the fragment manager restored
	 * without calling getItem, and the instanceof check in onPageSelected skips null.
	 */
	Fragment[] fragments = new Fragment[3];

	/**
	 * Tab titles in the order of getItem's cases; the array's length sets the page count.
	 */
	private String[] CONTENT = new String[] { "店铺", "商品", "套餐" };

	@ViewInject(R.id.view_title_bar_ref)
	private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;
	/**
	 * Intent extra key for the circle, reused as the key inside the arguments bundle handed to
	 * each page.
	 */
	public final static String TAG_INTENT_ARG_CIRCLE = "TAG_INTENT_ARG_CIRCLE";
	private CircleModel circle;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Null when the extra is absent; the null is still put into the page arguments.
		circle = (CircleModel) getIntent().getSerializableExtra(
				TAG_INTENT_ARG_CIRCLE);
		setContentView(R.layout.pageview_activity);
		ViewUtils.inject(MyRecommendActivity.this);
		// Runs after inject because the controller wraps the injected title bar view.
		initTitleBar();
		// Keeps one page on each side of the current one alive, so with the middle page showing,
		// all three exist.
		pager.setOffscreenPageLimit(1);
		indicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					public void onPageScrollStateChanged(int arg0) {
					}

					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					public void onPageSelected(int position) {
						LogUtils.i(position + "");
						Fragment f = fragments[position];
						if (f instanceof TitleBarAttention) {
							TitleBarAttention tb = (TitleBarAttention) f;
							// getItem never gives pages the bar; they get it only here, when they
							// are selected.
							tb.initTitleBar(titleBarViewController);
						}
					}
				});

		FragmentPagerAdapter adapter = new BaseFragmentAdapter(
				getSupportFragmentManager());

		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
	}

	private void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);

		// Styles the bar once for all pages; a page's initTitleBar can change it afterwards.
		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.title.setText("推荐列表");
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back arrow closes the activity, the same as the back key.
				finish();
			}
		});
	}

	class BaseFragmentAdapter extends FragmentPagerAdapter {
		/**
		 * One Bundle instance, filled once in the constructor, is passed to all three pages, so
		 * they share the same arguments object.
		 */
		Bundle args = new Bundle();

		public BaseFragmentAdapter(FragmentManager fm) {
			super(fm);
			// circle is already set here, because onCreate builds the adapter after reading the
			// extra.
			args.putSerializable(TAG_INTENT_ARG_CIRCLE, circle);

		}

		@Override
		public Fragment getItem(int position) {
			MyRecommendBaseFragment f = null;
			switch (position) {
			case 0:
				MyRecommendStoreFragment storeRecommendFragment = new MyRecommendStoreFragment();
				storeRecommendFragment.setArguments(args);
				fragments[position] = storeRecommendFragment;
				f = storeRecommendFragment;
				break;
				
			case 1:
				MyRecommendProductFragment circleRecommendProductFragment = new MyRecommendProductFragment();
				circleRecommendProductFragment.setArguments(args);
				fragments[position] = circleRecommendProductFragment;
				f = circleRecommendProductFragment;
				break;
				
			case 2:
				MyRecommendComboFragment circleRecommendMealFragment = new MyRecommendComboFragment();
				circleRecommendMealFragment.setArguments(args);
				fragments[position] = circleRecommendMealFragment;
				f = circleRecommendMealFragment;
				break;
			}

			return f;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside CONTENT.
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
		finish();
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
