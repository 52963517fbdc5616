/*
 * Shows the message center as a ViewPager of three message fragments under a tab indicator, with a
 * title bar that shows only its title. onCreate sets the layout, injects views, prepares the title
 * bar and binds the adapter to the pager before attaching the indicator. Back does not close the
 * screen; it asks the main screen to switch to its first tab.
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

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.viewpagerindicator.TabPageIndicator;
import com.brabevia.mimi.R;
import com.brabevia.mimi.fragment.BaseListFragment;
import com.brabevia.mimi.fragment.MsgIndexFragment;
import com.brabevia.mimi.fragment.MsgMemberFragment;
import com.brabevia.mimi.fragment.MsgSystemFragment;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

/**
 * Message center with three pages, member, system and the message categories, titled from CONTENT.
 */
public class MessageActivity extends ActionBarActivity {

	/**
	 * Tab titles in page order; the adapter takes its page count and titles from this array.
	 */
	private String CONTENT[] = {"会员","系统","消息"};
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
		setContentView(R.layout.msg_activity);
		// Must run before initTitleBar and the adapter setup, which both use the injected views.
		ViewUtils.inject(MessageActivity.this);
		initTitleBar();
		FragmentPagerAdapter adapter = new MessageFragmentAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// Attached after the adapter is set, because the indicator takes its tabs from the pager's
		// adapter.
		indicator.setViewPager(pager);
	}
	
	@Override
	public void onBackPressed() {
		// This screen is embedded as a tab in MainActivity, so back switches to the index tab
		// instead of finishing.
		MainActivity.setCurrSelectionByIndex(0);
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


	private void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.goneAllViews();
		titleBarViewController.title.setText("消息中心");
		titleBarViewController.title.setVisibility(View.VISIBLE);
	}
	class MessageFragmentAdapter extends FragmentPagerAdapter {
		public MessageFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Cases 0 to 2 follow the CONTENT order. getCount reads CONTENT.length, so adding a title
		 * needs a matching case.
		 */
		@Override
		public Fragment getItem(int position) {
			BaseListFragment fragment = null;
			switch(position){
				case 0:
					fragment = new MsgMemberFragment();
					break;
				case 1:
					fragment = new MsgSystemFragment();
					break;
				case 2:
					fragment = new MsgIndexFragment();
					break;
			}
			return fragment;
			
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position];
		}
	}

}
