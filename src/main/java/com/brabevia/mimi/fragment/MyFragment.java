/*
 * Shows the personal-center screen: a profile header sized from the screen width, account
 * counters, and rows leading to other screens. onStart fills the header from the application's
 * current user when logged in, or with placeholder text otherwise. A receiver registered in
 * onCreateView for ACTION_LOGIN_SUCCESS fills it again after a login. onClick sends any tap to the
 * login flow while logged out; otherwise it opens the target screen, three of them for a result
 * that onActivityResult uses to update row visibility, user details or the header wallpaper.
 */
package com.brabevia.mimi.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.ui.MyActActivityNew;
import com.brabevia.mimi.ui.MyCircleActivity;
import com.brabevia.mimi.ui.MyCollectionActivity;
import com.brabevia.mimi.util.MiMiLogin;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.OldCircularImage;

public class MyFragment extends BaseFragment implements View.OnClickListener {

	@ViewInject(R.id.tv_packet)
	private TextView tv_packet;
	@ViewInject(R.id.tv_my_packet_num)
	private TextView tvRedBag;
	@ViewInject(R.id.tv_my_points_num)
	private TextView tvMiMiCount;
	@ViewInject(R.id.my_info_head_name)
	private TextView tv_userName;
	@ViewInject(R.id.tv_user_age)
	private TextView tv_age;
	@ViewInject(R.id.tv_user_sex)
	private TextView tv_sex;
	@ViewInject(R.id.tv_user_sig)
	private TextView tv_sign;
	@ViewInject(R.id.iv_picture)
	private OldCircularImage iv_picture;
	@ViewInject(R.id.rl_my_info)
	private RelativeLayout rl_my_info;
	@ViewInject(R.id.rl_my_photoalbum)
	private RelativeLayout rl_my_photoalbum;
	@ViewInject(R.id.rl_my_shopping_cart)
	private RelativeLayout rl_my_shopping_cart;
	@ViewInject(R.id.rl_my_wine)
	private RelativeLayout rl_my_wine;
	@ViewInject(R.id.rl_my_trend)
	private RelativeLayout rl_my_trend;
	@ViewInject(R.id.rl_my_packet)
	private RelativeLayout rl_my_packet;
	@ViewInject(R.id.rl_my_salesman)
	private RelativeLayout rl_my_salesman;
	@ViewInject(R.id.rl_my_coupon)
	private RelativeLayout rl_my_coupon;
	@ViewInject(R.id.rl_my_friend)
	private RelativeLayout rl_my_friend;
	@ViewInject(R.id.rl_info_setting)
	private RelativeLayout rl_info_setting;
	@ViewInject(R.id.topbar)
	private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;
	@ViewInject(R.id.rl_my_circle)
	private RelativeLayout rl_my_circle;
	@ViewInject(R.id.rl_my_activity)
	private RelativeLayout rl_my_activity;
	@ViewInject(R.id.rl_my_collection)
	private RelativeLayout rl_my_collection;
	@ViewInject(R.id.to_order_need_consume)
	private LinearLayout to_order_need_consume;
	@ViewInject(R.id.to_order_done)
	private LinearLayout to_order_done;
	@ViewInject(R.id.to_order_refund)
	private LinearLayout to_order_refund;
	@ViewInject(R.id.rl_head)
	private RelativeLayout rl_head;
	@ViewInject(R.id.my_info_head_wallpager)
	private ImageView my_info_head_wallpager;
	/**
	 * Set by fillUserInfo from the application and read by onClick's profile branch to fill the
	 * extras.
	 */
	private UserModel user;
	private MiMiApplication mMimiApplication = MiMiApplication.getInstance();
	/**
	 * Request codes routed in onActivityResult: 1 for the salesman application, 2 for the profile
	 * edit, 3 for the wallpaper change.
	 */
	private static final int REQUEST_CODE_APPLY_FOR_MI = 1;
	private static final int REQUEST_CODE_MODIFY_LIBS = 2;
	public static final int REQUESTCODE_CHANGEWALLPAGER = 3;
	/**
	 * Opened in onCreateView; the wallpaper choice is stored here under key "wallpager".
	 */
	private SharedPreferences sp = null;
	@ViewInject(R.id.tv_user_city)
	private TextView tv_city;
	@ViewInject(R.id.tv_user_commont)
	private TextView tv_commont;
	
	private String isMyJoin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_fragment, null);
		ViewUtils.inject(this, view);
		mMimiApplication = MiMiApplication.getInstance();
		sp = getActivity().getSharedPreferences("Wallpager",
				getActivity().MODE_PRIVATE);
		// Runs after injection because initBanner, initTitleBar and addListener all use the
		// injected views; the receiver registered next is removed in onDestroy.
		initBanner();
		initTitleBar();
		registerLoginSuccessReciver();
		addListener();
		return view;
	}

	// 根据屏幕大小初始化头部banner高度宽度
	private void initBanner() {
		// The header keeps a 10:7 ratio of screen width, and the wallpaper is 40dp shorter; e.g.
		// width 1080 px at density 3.0 gives a 756 px header and a 756 − 120 = 636 px wallpaper.
		ViewGroup.LayoutParams headlayoutParams = rl_head.getLayoutParams();
		headlayoutParams.height = (int) (MiMiApplication.getInstance()
				.getScreenWidth() * 0.7f);
		headlayoutParams.width = (int) (MiMiApplication.getInstance()
				.getScreenWidth());
		rl_head.setLayoutParams(headlayoutParams);

		ViewGroup.LayoutParams layoutParams = my_info_head_wallpager
				.getLayoutParams();
		layoutParams.height = (int) (MiMiApplication.getInstance()
				.getScreenWidth() * 0.7f) - dip2px(getActivity(), 40);
		layoutParams.width = (int) (MiMiApplication.getInstance()
				.getScreenWidth());
		my_info_head_wallpager.setLayoutParams(layoutParams);
	}

	public static int dip2px(Context context, float dpValue) {
		// Multiplies by display density and rounds half up through the +0.5 before truncation;
		// e.g. 40dp at density 3.0 is 120.5, giving 120 px.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		// Inverse of dip2px with the same rounding; e.g. 100 px at density 3.0 is 33.33 + 0.5,
		// giving 33 dp.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	private void registerLoginSuccessReciver() {
		// Only broadcasts with exactly this action reach the receiver, which then calls
		// fillUserInfo.
		IntentFilter filter = new IntentFilter(ACTION_LOGIN_SUCCESS);
		getActivity().registerReceiver(broadcastReceiver, filter);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so coming back from login or other screens refreshes the header
		// from the current state.
		if (mMimiApplication.isLogin()) {
			fillUserInfo();
		} else {
			initDefaultInfo();
		}
	}

	private void initDefaultInfo() {
		// Only the texts and avatar are reset; city, comment label, wallpaper and row visibility
		// keep what they last showed.
		tvRedBag.setText("我的红包:" + 0);
		tvMiMiCount.setText("我的积分:" + 0);
		iv_picture.setImageResource(R.drawable.default_head);
		tv_userName.setText("去登录");
		tv_age.setText("登录之后更精彩!");
		tv_sex.setText("");
		tv_sign.setText("");
	}

	private void fillUserInfo() {
		// Both rows are hidden first and the marketer check below shows one again, so exactly one
		// of them is visible afterwards.
		rl_my_salesman.setVisibility(View.GONE);
		rl_my_packet.setVisibility(View.GONE);
		// Fetched from the application on each call, so a fill after login or a profile edit shows
		// the stored values.
		user = MiMiApplication.getInstance().getUser_2();
		MiMiApplication.getGlobalBitmapUtils().display(iv_picture,
				user.getHeadShot());
		Log.e("img= ", String.valueOf(user.getHeadShot()));
		// With no city the label keeps its earlier text.
		if (mMimiApplication.getMyCity() != null) {
			tv_city.setText(mMimiApplication.getMyCity().getCityName() + " |");
		}
		tvRedBag.setText("我的红包:" + user.getRedCount());
		tvMiMiCount.setText("我的积分:" + user.getMimiCount());
		tv_userName.setText(user.getNickname());
		if (user.getSignature() == null) {
			tv_sign.setText("暂无个性签名");
		} else {
			tv_sign.setText(user.getSignature());
		}
		// Parsed as an int: "0" or a negative value shows the apply-for-salesman row, and any
		// positive value shows the red-packet row and the comment label instead.
		if (Integer.parseInt(user.getIsMarketer()) <= 0) {
			rl_my_salesman.setVisibility(View.VISIBLE);
			rl_my_packet.setVisibility(View.GONE);
			tv_commont.setVisibility(View.GONE);
		} else {
			rl_my_packet.setVisibility(View.VISIBLE);
			tv_commont.setVisibility(View.VISIBLE);
			rl_my_salesman.setVisibility(View.GONE);
		}

		tv_age.setText(user.getAge() + "  |  ");
		// Only "1" gives the male symbol in blue; any other value gives the female symbol in red.
		if (user.getSex().equals("1")) {
			tv_sex.setText("♂");
			tv_sex.setTextColor(Color.parseColor("#017cf9"));
		} else {
			tv_sex.setText("♀");
			tv_sex.setTextColor(Color.parseColor("#FA3B3B"));
		}
		// A stored value such as "4" selects the drawable named wallpaper_title_new_4; with
		// nothing stored the layout's background stays. getIdentifier returns 0 when no drawable
		// has that name.
		String position = sp.getString("wallpager", null);
		if (position != null) {
			String imgname = "wallpaper_title_new_" + position;
			Resources res = getResources();
			int imgid = res.getIdentifier(imgname, "drawable",
					"com.brabevia.mimi");
			my_info_head_wallpager.setBackgroundResource(imgid);
		}
	}

	private void addListener() {
		my_info_head_wallpager.setOnClickListener(this);
		rl_my_info.setOnClickListener(this);
		rl_my_friend.setOnClickListener(this);
		rl_my_trend.setOnClickListener(this);
		rl_my_photoalbum.setOnClickListener(this);
		rl_my_coupon.setOnClickListener(this);
		rl_my_packet.setOnClickListener(this);
		rl_my_salesman.setOnClickListener(this);
		rl_my_activity.setOnClickListener(this);
		rl_my_circle.setOnClickListener(this);
		rl_info_setting.setOnClickListener(this);
		to_order_need_consume.setOnClickListener(this);
		to_order_done.setOnClickListener(this);
		to_order_refund.setOnClickListener(this);
		rl_my_shopping_cart.setOnClickListener(this);
		rl_my_wine.setOnClickListener(this);
		rl_my_collection.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_APPLY_FOR_MI) {
			if (resultCode == getActivity().RESULT_OK) {
				// Swaps the rows directly without reloading the user, so the next fillUserInfo
				// decides again from isMarketer.
				rl_my_packet.setVisibility(View.VISIBLE);
				rl_my_salesman.setVisibility(View.GONE);
			}
		} else if (requestCode == REQUEST_CODE_MODIFY_LIBS) {
			if (resultCode == getActivity().RESULT_OK) {
				// Reads the user from the application again, so edits made in the profile screen
				// appear.
				fillUserInfo();
			}
		} else if (requestCode == REQUESTCODE_CHANGEWALLPAGER) {
			if (resultCode == getActivity().RESULT_OK) {
				// Same preference lookup as fillUserInfo, so the new wallpaper shows without
				// waiting for a refill.
				String position = sp.getString("wallpager", null);
				if (position != null) {
					String imgname = "wallpaper_title_new_" + position;
					Resources res = getResources();
					int imgid = res.getIdentifier(imgname, "drawable",
							"com.brabevia.mimi");
					my_info_head_wallpager.setBackgroundResource(imgid);
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {

	}

	public void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		// Hides every title-bar view, then shows only the title.
		titleBarViewController.goneAllViews();
		titleBarViewController.title.setText("个人中心");
		titleBarViewController.title.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// While logged out, a tap on any target starts the login flow and no screen opens.
		if (!mMimiApplication.isLogin()) {// 判断是否登录并跳转界面
			MiMiLogin.autoLogin(getActivity(), true);
		} else {
			switch (v.getId()) {
			case R.id.my_info_head_wallpager:
				Intent intentChangeWall = FragmentContainerActivity
						.getFragmentContainerActivityIntent(getActivity(),
								ChangeWallpagerFragment.class);
				// Opened for a result so the chosen wallpaper is applied in onActivityResult.
				startActivityForResult(intentChangeWall,
						REQUESTCODE_CHANGEWALLPAGER);
				break;
			case R.id.rl_my_info:
				Intent intentToMyInfo = FragmentContainerActivity
						.getFragmentContainerActivityIntent(getActivity(),
								MyInfoFragment.class);
				// The profile screen gets the current user's fields as extras; a RESULT_OK return
				// triggers fillUserInfo.
				intentToMyInfo.putExtra("touxiang", user.getHeadShot());
				intentToMyInfo.putExtra("nickname", user.getNickname());
				intentToMyInfo.putExtra("username", user.getUserName());
				intentToMyInfo.putExtra("phone", user.getPhone());
				intentToMyInfo.putExtra("sex", user.getSex());
				intentToMyInfo.putExtra("id", user.getUserId());
				intentToMyInfo.putExtra("sign", user.getSignature());
				startActivityForResult(intentToMyInfo, REQUEST_CODE_MODIFY_LIBS);
				break;
			case R.id.rl_my_friend:
				Intent intentToMyFriends = FragmentContainerActivity
						.getFragmentContainerActivityIntent(getActivity(),
								MyFriendsFragment.class);
				startActivity(intentToMyFriends);
				break;
			case R.id.rl_my_photoalbum:
				Intent intentToMyMyAlbum = FragmentContainerActivity
						.getFragmentContainerActivityIntent(getActivity(),
								MyAlbum.class);
				startActivity(intentToMyMyAlbum);
				break;
			case R.id.rl_my_trend:
				Intent intentToMyTrend = FragmentContainerActivity
						.getFragmentContainerActivityIntent(getActivity(),
								MyTrendsFragment.class);
				startActivity(intentToMyTrend);
				break;

			case R.id.rl_my_coupon:
				Intent intentToMyCoupon = FragmentContainerActivity
						.getFragmentContainerActivityIntent(getActivity(),
								MyCouponBagFragment.class);
				startActivity(intentToMyCoupon);
				break;
			case R.id.to_order_need_consume:
				Intent intentToOrderNeedConsume = FragmentContainerActivity
						.getFragmentContainerActivityIntent(getActivity(),
								MyOrderNeedConsumeListFragment.class);
				startActivity(intentToOrderNeedConsume);
				break;
			case R.id.to_order_done:// 已消费
				Intent intentToOrderDone = FragmentContainerActivity
						.getFragmentContainerActivityIntent(getActivity(),
								MyOrderDoneListFragment.class);
				startActivity(intentToOrderDone);
				break;
			case R.id.to_order_refund:// 退款
				Intent intentToOrderRefund = FragmentContainerActivity
						.getFragmentContainerActivityIntent(getActivity(),
								MyOrderRefundListFragment.class);
				startActivity(intentToOrderRefund);
				break;
			case R.id.rl_my_shopping_cart:// 我的购物车
				Intent intentToMyShoppingCart = FragmentContainerActivity
						.getFragmentContainerActivityIntent(getActivity(),
								MyShoppingCartFragment.class);
				startActivity(intentToMyShoppingCart);
				break;
			case R.id.rl_my_packet:// 我的红包
				Intent intentToMyRedPacket = FragmentContainerActivity
						.getFragmentContainerActivityIntent(getActivity(),
								MyRedPacketFragment.class);
				startActivity(intentToMyRedPacket);
				break;
			case R.id.rl_my_salesman:// 申请业务员
				Intent intentToBeSaleman = FragmentContainerActivity
						.getFragmentContainerActivityIntent(getActivity(),
								ToBeSalemanFragment.class);
				// Opened for a result so a successful application swaps the salesman row for the
				// red-packet row.
				startActivityForResult(intentToBeSaleman,
						REQUEST_CODE_APPLY_FOR_MI);
				break;
			case R.id.rl_my_wine:// 我的洋酒
				Intent intentToMyWineList = FragmentContainerActivity
						.getFragmentContainerActivityIntent(getActivity(),
								MyWineListFragment.class);
				startActivity(intentToMyWineList);
				break;
			case R.id.rl_my_activity:// 我的活动
				// Activity, circle and collection open their activities directly; the other rows
				// go through FragmentContainerActivity with a fragment class.
				Intent intentToMyAct = new Intent(getActivity(),
						MyActActivityNew.class);
				startActivity(intentToMyAct);
				break;
			case R.id.rl_my_circle:// 我的圈子
				Intent intentToMyCircle = new Intent(getActivity(),
						MyCircleActivity.class);
				intentToMyCircle.putExtra("isMyJoin", isMyJoin);
				startActivity(intentToMyCircle);
				break;
			case R.id.rl_my_collection:// 我的收藏
				startActivity(new Intent(getActivity(), MyCollectionActivity.class));
				break;
			case R.id.rl_info_setting:// 设置
				Intent intentToSetting = FragmentContainerActivity
						.getFragmentContainerActivityIntent(getActivity(),
								SettingFragment.class);
				startActivity(intentToSetting);
				break;
			}
		}
	}

	/**
	 * Kept as a field so onDestroy unregisters the same instance that onCreateView registered.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			fillUserInfo();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	/**
	 * A broadcast must use this exact action to trigger the refill; the receiver's filter ignores
	 * any other action.
	 */
	public static final String ACTION_LOGIN_SUCCESS = "com.brabevia.mimi.LoginSuccess";
}
