/*
 * Lists the user's activities in pager tabs, and the number of tabs depends on whether the current
 * user is a marketer. onCreate lays out the screen, sets up the title bar, then chooses the tab
 * titles before binding the adapter, whose count, titles and fragments all follow CONTENT.
 * Marketers get a tab of the activities they started plus a create button in the title bar. Other
 * users, or no user at all, get only the joined tab.
 */
package com.brabevia.mimi.ui;

import android.content.Intent;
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
import com.brabevia.mimi.fragment.MyActCreateFragmentNew;
import com.brabevia.mimi.fragment.MyActJoinedFragmentNew;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

public class MyActActivityNew extends ActionBarActivity {

	/**
	 * Must be set before the adapter is bound, because the adapter reads its length and entries.
	 */
	private String CONTENT[];
	@ViewInject(R.id.view_pager)
	private ViewPager pager;
	@ViewInject(R.id.indicator)
	private TabPageIndicator indicator;
	@ViewInject(R.id.view_title_bar_ref)
    private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as window features must be.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_activity);
		ViewUtils.inject(MyActActivityNew.this);
		
		initTitleBar();
		
		UserModel user = MiMiApplication.getInstance().getUser_2();
		// For example, an isMarketer of "1" gives two tabs, while a missing user or a value of "0"
		// or less gives only the joined tab.
		if(user==null || Integer.parseInt(user.getIsMarketer())<=0){
			CONTENT = new String[]{"我加入的活动"};
		}else{
			CONTENT = new String[]{"我发起的活动","我加入的活动" };
		}
		
		FragmentPagerAdapter adapter = new MessageFragmentAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
	}
	
	@Override
	public void onBackPressed() {
		// Closes the screen rather than switching a main tab.
		finish();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			
		}else if(keyCode==KeyEvent.KEYCODE_MENU){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	private void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.goneAllViews();
		titleBarViewController.title.setText("我的活动");
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Uses the same marketer rule as the tab choice, so the create button appears exactly when
		// the started-activities tab does.
		UserModel user = MiMiApplication.getInstance().getUser_2();
		if(user!=null){
			if(Integer.parseInt(user.getIsMarketer())>0){
				titleBarViewController.to_page.setVisibility(View.VISIBLE);
				titleBarViewController.to_page.setText("创建");
				titleBarViewController.to_page.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyActActivityNew.this, ActCreateActivity.class);
						startActivity(intent);
					}
				});
			}
		}
	}
	class MessageFragmentAdapter extends FragmentPagerAdapter {
		public MessageFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			BaseListFragment fragment = null;
			// With a single tab, position 0 gets the joined fragment; with two tabs, position 0 is
			// the created list and 1 the joined list, matching the title order.
			if(CONTENT.length==1){
				fragment = new MyActJoinedFragmentNew();
			}else{
				switch(position){
				case 0:
					fragment = new MyActCreateFragmentNew();
					break;
				case 1:
					fragment = new MyActJoinedFragmentNew();
					break;
				}
			}
			return fragment;
			
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position];
		}
		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

}
