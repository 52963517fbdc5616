/*
 * Lists the user's circles in pager tabs, with one title bar shared by the tab fragments. The tab
 * count follows the current user's marketer flag: either one joined tab, or joined and created
 * tabs. The adapter stores each fragment it builds in the fragments array by position, and the
 * page listener lets the selected fragment, when it implements TitleBarAttention, set up the
 * shared title bar. Fragments can also reach the bar through getTitleBarViewController.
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
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.fragment.BaseListFragment;
import com.brabevia.mimi.fragment.MyCircleCreatedFragment;
import com.brabevia.mimi.fragment.MyCircleJoinedFragment;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

public class MyCircleActivity extends ActionBarActivity {

	/**
	 * Filled by the adapter at the position of each fragment it creates; the page listener reads
	 * it back by page index.
	 */
	Fragment fragments[] = new Fragment[4];
	/**
	 * Replaced in onCreate according to the marketer flag, before the adapter is bound.
	 */
	private String CONTENT[] = {"我加入的圈子","我创建的圈子"};
	@ViewInject(R.id.view_pager)
	private ViewPager pager;
	@ViewInject(R.id.indicator)
	private TabPageIndicator indicator;
	@ViewInject(R.id.view_title_bar_ref)
    private View titleBarView;
	private TitleBarViewControllerNew titleBarViewControllerNew;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_circle_activity);
		ViewUtils.inject(this);
		titleBarViewControllerNew = new TitleBarViewControllerNew(titleBarView);
		// Registered on the indicator, which passes on the pager's page changes once setViewPager
		// binds it.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				Fragment fragment = fragments[arg0];
				// Fragments that don't implement the interface leave the title bar as it is.
				if(fragment instanceof TitleBarAttention){
					TitleBarAttention titleBarAttention = (TitleBarAttention)fragment;
					titleBarAttention.initTitleBar(titleBarViewControllerNew);
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// An isMarketer of 0 or less gives only the joined tab; above 0 adds the created tab at
		// position 1.
		if(Integer.parseInt(MiMiApplication.getInstance().getUser_2().getIsMarketer())<=0){
			CONTENT = new String[]{"我加入的圈子"};
		}else{
			CONTENT = new String[]{"我加入的圈子","我创建的圈子"};
		}
		BaseFragmentAdapter adapter = new BaseFragmentAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
        indicator.setViewPager(pager);
	}
	
	public TitleBarViewControllerNew getTitleBarViewController(){
		return titleBarViewControllerNew;
	}

	class BaseFragmentAdapter extends FragmentPagerAdapter {
		public BaseFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			BaseListFragment fragment = null;
			switch (position) {
				case 0: {
					MyCircleJoinedFragment myJoinCircleFragment = new MyCircleJoinedFragment();
					fragment = myJoinCircleFragment;
					// Page 0 sets up the title bar as soon as it is built, so the bar is ready for
					// the first page shown without waiting for a page change.
					myJoinCircleFragment.initTitleBar(titleBarViewControllerNew);
					fragments[position] = fragment;
					break;
				}
				case 1:{
					MyCircleCreatedFragment myCreateCircleFragment = new MyCircleCreatedFragment();
					fragments[position] = myCreateCircleFragment;
					fragment = myCreateCircleFragment;
					break;
				}
			}
			return fragment;
			
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside CONTENT; for example, position 0 with one title
			// gives index 0.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Closes the screen rather than switching a main tab.
		finish();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes on to the default handling, while the menu key is consumed here.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			
		}else if(keyCode==KeyEvent.KEYCODE_MENU){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
