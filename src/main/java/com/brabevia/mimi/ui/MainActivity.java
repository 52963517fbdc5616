/*
 * Hosts the app's four main tabs by embedding one child activity at a time in a LinearLayout, with
 * a bottom MenuView switching between them. onCreate injects views, builds the menu, shows
 * IndexActivity, registers a receiver for new-message broadcasts and then opens a detail screen if
 * the launch URI names a known type. Other screens switch tabs through the static
 * setCurrSelectionByIndex methods, which act on the last created instance and may pass a pageTag
 * that changeActivity forwards to the next embedded activity. The message tab, index 2, carries a
 * badge that is recomputed whenever ACTION_UPDATE_INDEX_MSG is broadcast.
 */
package com.brabevia.mimi.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.hao.menuview.MenuView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.update.UmengUpdateAgent;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.fragment.ActDetailFragmentNew;
import com.brabevia.mimi.fragment.CircleDetailFragment;
import com.brabevia.mimi.fragment.ComboDetailFragmentNew;
import com.brabevia.mimi.fragment.FreeDeliveryDetailFragmentNew;
import com.brabevia.mimi.fragment.ProductDetailFragmentNew;
import com.brabevia.mimi.fragment.StoreDetailFragmentNew;
import com.brabevia.mimi.model.MsgModel;
import com.brabevia.mimi.service.MimiService;
import com.brabevia.mimi.util.MiMiLogin;

public class MainActivity extends ActivityGroup implements MenuView.OnItemSelectedListener {
	public static final String ACTION_UPDATE_INDEX_MSG = "com.brabevia.mimi.UpdateIndexMsg";
	private MiMiApplication mMiMiApplication;
	@ViewInject(R.id.mv_menu_view)
	private MenuView menuView;
	/**
	 * Set in onCreate; the static tab-switching methods do nothing while it is null.
	 */
	private static MainActivity instance;
	@ViewInject(R.id.root_content)
	private LinearLayout rootContainer;
	/**
	 * Static so the value set by the static setter is still there when changeActivity builds the
	 * next intent; the one-argument setter resets it so no stale tag reaches a later tab.
	 */
	private static String pageTag;
	/**
	 * Counts resumes whose launch intent carries the notification extra; only a count of exactly 1
	 * switches to the message tab.
	 */
	private int fromNotificationCount = 0;
	
	public MainActivity() {
		mMiMiApplication = MiMiApplication.getInstance();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first so the static tab switchers can reach this screen as soon as it exists.
		instance=this;
		/**
		 * 友盟更新检查
		 */
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		// Must come before setContentView, because the platform rejects window features requested
		// after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		// Stores isFirstIn as false every time the main screen is created, so later reads of the
		// guide preferences find it false.
		SharedPreferences sp = getSharedPreferences("guide", 0);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("isFirstIn", false);
		edit.commit();
		// Fills menuView and rootContainer; initBottomMenus and changeActivity below use them, so
		// injection has to run first.
		ViewUtils.inject(this);
		initBottomMenus();
		// Index is shown first, matching the home item that initBottomMenus gives the focus icon
		// and background.
		changeActivity(IndexActivity.class);
		registerUpdateNewMessage();
		// Locates the user, logs a saved login in and loads the cities and store types that the screens read.
		startService(new Intent(this, MimiService.class));
		Intent intent=this.getIntent();
		   String scheme=intent.getScheme();
		   Uri uri=intent.getData();
		   Log.i("111", "scheme:"+scheme);
		   if(uri != null){
		    String host=uri.getHost();
		    String dataString=intent.getDataString();
		    // Only id and type drive the routing; the other parts are just logged. For example, a
		    // query of type=product&id=12 opens the product detail with extra id "12", while an
		    // unknown or missing type opens nothing beyond the main screen.
		    String id = uri.getQueryParameter("id");
		    String type = uri.getQueryParameter("type");
		    String path = uri.getPath();
		    String path1 = uri.getEncodedPath();
		    String queryString = uri.getQuery();
		    
		    Log.i("111", "host:"+host);
		    Log.i("111", "dataString:"+dataString);
		    Log.i("111", "id:"+id);
		    Log.i("111", "type:"+type);
		    Log.i("111", "path:"+path);
		    Log.i("111", "path1:"+path1);
		    Log.i("111", "queryString:"+queryString);
		    if("store".equals(type)) {//商家店铺
		    	Intent activityIntent = FragmentContainerActivity.getFragmentContainerActivityIntent(this, StoreDetailFragmentNew.class);
				activityIntent.putExtra("id", id);
				startActivity(activityIntent);
		    } else if("combo".equals(type)) {//套餐
		    	Intent activityIntent = FragmentContainerActivity.getFragmentContainerActivityIntent(this, ComboDetailFragmentNew.class);
				activityIntent.putExtra("id", id);
				startActivity(activityIntent);
		    } else if("product".equals(type)) {//商品
		    	Intent activityIntent = FragmentContainerActivity.getFragmentContainerActivityIntent(this, ProductDetailFragmentNew.class);
				activityIntent.putExtra("id", id);
				startActivity(activityIntent);
		    } else if("activity".equals(type)) {//活动
		    	Intent activityIntent = FragmentContainerActivity.getFragmentContainerActivityIntent(this, ActDetailFragmentNew.class);
				activityIntent.putExtra("id", id);
				startActivity(activityIntent);
		    } else if("circle".equals(type)) {//圈子
		    	Intent activityIntent = FragmentContainerActivity.getFragmentContainerActivityIntent(this, CircleDetailFragment.class);
				// The circle detail reads its id under this key instead of "id".
				activityIntent.putExtra("TAG_ARG_CIRCLE_ID", id);
				startActivity(activityIntent);
		    } else if("freedelivery".equals(type)) {//免单
		    	Intent activityIntent = FragmentContainerActivity.getFragmentContainerActivityIntent(this, FreeDeliveryDetailFragmentNew.class);
				activityIntent.putExtra("id", id);
				startActivity(activityIntent);
		    }
		   } 

	}
	

	 /**
     * 注册新消息
     */
    private void registerUpdateNewMessage() {
        IntentFilter intentFilter = new IntentFilter(ACTION_UPDATE_INDEX_MSG);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	updateHaveNewMsgTag();
        }
    };

	@Override
	protected void onResume() {
		super.onResume();
		if(mMiMiApplication.isLogin()){
			// Refreshes the stored user data on every return to this screen while logged in.
			MiMiLogin.getUserMsg(mMiMiApplication);
		}
		// Passes only when the launch intent carries this extra with the same string as its value.
		if("com.brabevia.mimi.MimiReceiver".equals(getIntent().getStringExtra("com.brabevia.mimi.MimiReceiver"))) {
			fromNotificationCount++;
		}
		// The count keeps growing while the launch intent stays the same, so only the first resume
		// after a notification launch jumps to tab 2; for example, resumes giving counts 1, 2 and
		// 3 switch only on the first.
		if(fromNotificationCount == 1) {
			setCurrSelectionByIndex(2);
		}
	}

	/**
	 * Adds the items in tab order: 0 home, 1 nearby, 2 message, 3 my. onItemSelected and the badge
	 * code use these positions.
	 */
	private void initBottomMenus() {
		menuView.addItem("", getResources().getDrawable(
				R.drawable.bottom_btn_home_focus), this);
		menuView.getChildAt(0).setBackgroundResource(R.color.bottom_btn_focus);
		menuView.addItem("", getResources().getDrawable(
				R.drawable.bottom_btn_nearby_normal), this);
		menuView.addItem("", getResources().getDrawable(
				R.drawable.bottom_btn_message_normal), this);
		menuView.addItem("", getResources().getDrawable(
				R.drawable.bottom_btn_my_normal), this);
	}

	public void setSelectionByIndex(int index) {
		menuView.setSelection(index);
	}

	/**
	 * Any message whose status is "0" counts as new. With none, including an empty list, the badge
	 * on item 2 is hidden and all notifications are cleared through JPushInterface.
	 */
	private void updateHaveNewMsgTag() {
		Boolean isHave = false;//是否有新消息
		//判断list是否有新消息
		for(MsgModel msg : mMiMiApplication.getMsgList()) {
			Log.i("ID", "MainActivity中msg===>" + msg);
			if("0".equals(msg.getStatus())) {
				isHave = true;
			}
		}
		
		if(isHave) {//更新
			menuView.showNewMsgTag(2, R.drawable.have_new_msg);
		} else {
			menuView.goneNewMsgTag(2);//不更新
			JPushInterface.clearAllNotifications(mMiMiApplication);
		}
	}
	
	/**
	 * Clears pageTag so the tab opened next gets no pageTag extra.
	 */
	public static void setCurrSelectionByIndex(int index) {
		if (instance != null) {
			pageTag = null;
			instance.setSelectionByIndex(index);
		}
	}

	/**
	 * The tag is kept in the static field and read by changeActivity when it builds the intent for
	 * the next embedded activity.
	 */
	public static void setCurrSelectionByIndex(int index, String _pageTag) {
		if (instance != null) {
			pageTag = _pageTag;
			instance.setSelectionByIndex(index);
		}
	}

	/**
	 * Clears the container, starts or resumes the embedded activity under the class's simple name
	 * and attaches its window's decor view, so only one tab's content is shown at a time.
	 */
	public void changeActivity(Class<? extends Activity> cls) {
		rootContainer.removeAllViews();
		Intent i = new Intent(this, cls);
		if (pageTag != null) {
			i.putExtra("pageTag", pageTag);
		}
		Window strartActivity = getLocalActivityManager().startActivity(
				cls.getSimpleName(), i);
		View targetView = strartActivity.getDecorView();
		rootContainer.addView(targetView);
	}

	@Override
	public boolean onItemSelected(View mView, int position) {
		// Resets all four icons and backgrounds to normal, then focuses only the chosen item; a
		// position outside 0 to 3 focuses only the clicked view's background and leaves the
		// content unchanged.
		menuView.initAllItemView(0, getResources().getDrawable(R.drawable.bottom_btn_home_normal));
		menuView.initAllItemView(1, getResources().getDrawable(R.drawable.bottom_btn_nearby_normal));
		menuView.initAllItemView(2, getResources().getDrawable(R.drawable.bottom_btn_message_normal));
		menuView.initAllItemView(3, getResources().getDrawable(R.drawable.bottom_btn_my_normal));
		//全部设为未选中。在切换后再设为选中
		for (int i = 0; i < menuView.getChildCount(); i++) {
			menuView.getChildAt(i).setBackgroundResource(R.color.bottom_btn_normal);
		}
		
		mView.setBackgroundResource(R.color.bottom_btn_focus);
		switch (position) {
			case 0:
				menuView.initAllItemView(0, getResources().getDrawable(R.drawable.bottom_btn_home_focus));
				changeActivity(IndexActivity.class);
				break;
			case 1:
				menuView.initAllItemView(1, getResources().getDrawable(R.drawable.bottom_btn_nearby_focus));
				changeActivity(FindActivity.class);
				break;
			case 2:
				menuView.initAllItemView(2, getResources().getDrawable(R.drawable.bottom_btn_message_focus));
				changeActivity(MessageActivity.class);
				break;
			case 3:
				menuView.initAllItemView(3, getResources().getDrawable(R.drawable.bottom_btn_my_focus));
				changeActivity(MyActivity.class);
				break;
		}
		return false;
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event)  
	    {  
		 	// Back sends the user to the home screen, leaving this task in the background instead
		 	// of finishing the activity.
		 	if(keyCode == KeyEvent.KEYCODE_BACK) {
		 		
		 		Intent home = new Intent(Intent.ACTION_MAIN, null);  
	            home.addCategory(Intent.CATEGORY_HOME);  
	            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  
	            startActivity(home);
	        }
	        // Returns true for every key, so no key press reaches the default handling.
	        return true;  
	    }
	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(broadcastReceiver);
	}
}
