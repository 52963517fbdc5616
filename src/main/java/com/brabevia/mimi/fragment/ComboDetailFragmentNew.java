/*
 * Shows the detail screen for one combo. onCreateView inflates the main layout and a popup layout
 * and injects both into this fragment's fields. It reads the combo id from the host activity's
 * intent, wires the title bar, popup and click listeners, sizes the banner, then posts the id to
 * the combo info endpoint. userDoInUI branches on the request code each loadData call passes: it
 * parses the combo into mCombo and fills the views, or reports collect and recommend results. A
 * single onClick switch handles the banner, map, call and popup items, all reading the shared
 * mCombo and mComboId.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.ComboModel;
import com.brabevia.mimi.picbrowser.ImagePagerActivity;
import com.brabevia.mimi.util.CustomUtils;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

/**
 * 新版套餐详情页面
 *
 */
@Instrumented
public class ComboDetailFragmentNew extends BaseFragment implements View.OnClickListener{

	/**
	 * Filled by ViewUtils.inject in onCreateView. titleBarView is both wrapped by the title bar
	 * controller and used as the anchor for the popup.
	 */
	@ViewInject(R.id.title_bar)
	private View titleBarView;
	@ViewInject(R.id.iv_banner)
	private ImageView iv_banner;		//图片
	@ViewInject(R.id.tv_combo_name)
	private TextView tv_combo_name;		//套餐名称
	@ViewInject(R.id.tv_store_name)
	private TextView tv_store_name;		//商家名称
	@ViewInject(R.id.tv_score)
	private TextView tv_score;			//评分信息
	@ViewInject(R.id.tv_discount)
	private TextView tv_discount;		//价格
	@ViewInject(R.id.tv_address)
	private TextView tv_address;		//地址
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;			//电话
	@ViewInject(R.id.wv_detail)			
	private WebView wv_detail;			//套餐详情
	@ViewInject(R.id.wv_guide)			
	private WebView wv_guide;			//预订须知
	@ViewInject(R.id.wv_evaluate)		
	private WebView wv_evaluate;		//用户评价
	@ViewInject(R.id.no_evaluate)		
	private TextView no_evaluate;		//暂无评价
	
	@ViewInject(R.id.tv_room_type)
	private TextView tv_room_type;		//房型
	@ViewInject(R.id.tv_room_hour)
	private TextView tv_room_hour;		//适合人群
	@ViewInject(R.id.tv_room_time)
	private TextView tv_room_time;		//使用时段
	@ViewInject(R.id.tv_room_desc)
	private TextView tv_room_desc;		//房间图片及描述
	@ViewInject(R.id.ll_combo_room)
	private LinearLayout ll_combo_room;	//房间信息
	
	@ViewInject(R.id.to_map)
	private RelativeLayout to_map;		//去这里
	@ViewInject(R.id.to_call)
	private RelativeLayout to_call;		//打电话
     
	//---------------------使用popupwindow-------------------------
	@ViewInject(R.id.rl_collect)
	private RelativeLayout rl_collect;		//收藏
	/**
	 * These popup items live in popupView's layout, so only the second inject call in onCreateView
	 * fills them.
	 */
	@ViewInject(R.id.rl_share)
	private RelativeLayout rl_share;		//分享
	@ViewInject(R.id.rl_recommend)
	private RelativeLayout rl_recommend;	//推荐
	
	/**
	 * Kept so its width can be read when the popup is positioned under the title bar.
	 */
	private View    popupView;
	private PopupWindow mPopupWindowCRS; 	//收藏、推荐、分享
	/**
	 * Supplies screen width, login state and the current user to the methods below.
	 */
	private MiMiApplication mMiMiApplication = MiMiApplication.getInstance();
	private BitmapUtils mBitmapUtils;
	private TitleBarViewControllerNew titleBarViewController ;
	
	/**
	 * Starts as an empty model, so onClick's null check passes and clicks act on empty data until
	 * a successful load replaces it.
	 */
	private ComboModel mCombo = new ComboModel();
	/**
	 * Sent as "id", "recordId" and "recordIds" by the load, collect and recommend requests.
	 */
	private String      mComboId = "";	//套餐ID
	
	//异步请求tag
	private static final int ASYNC_GET_COMBO_DETAIL = 0;
	/**
	 * Each code picks one branch in userDoInUI, so the values must stay distinct.
	 */
	private static final int ASYNC_TO_COLLECT = 1;
	private static final int ASYNC_TO_RECOMMEND = 2;
	private static final int ASYNC_TO_SHOPPING_CART = 3;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.combo_detail_new, null);
		ViewUtils.inject(this, view);
		
		// popupwindow
		popupView = inflater.inflate(R.layout.popup_detail_crs, null);
		// Must run before initPopupWindowListener, which calls setOnClickListener on the popup
		// fields this call fills.
		ViewUtils.inject(this, popupView);
		
		// getStringExtra gives null when the intent has no "id" extra.
		mComboId = getActivity().getIntent().getStringExtra("id");
		
		initTitleBar();
		initPopupWindowStoreType(popupView);
		initPopupWindowListener();
		initBanner();
		setListener();
		
		//加载网络数据
		RequestParams params = new RequestParams();
		params.addBodyParameter("id",mComboId);
		loadData(ASYNC_GET_COMBO_DETAIL, HttpRequest.HttpMethod.POST,
				"http://server.example/mobile/store/comboInfo", params, true, true);
		return view;
	}

	//popupwindow选项监听
	public void initPopupWindowListener() {
		rl_collect.setOnClickListener(this);
		rl_share.setOnClickListener(this);
		rl_recommend.setOnClickListener(this);
	}
	
	//创建popupwindow
	public void initPopupWindowStoreType(View popupView) {
		//弹出popupwindow
		mPopupWindowCRS = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The popup is created focusable and not outside-touchable, with a background drawable
		// set.
		mPopupWindowCRS.setTouchable(true);
		mPopupWindowCRS.setOutsideTouchable(false);
		mPopupWindowCRS.setBackgroundDrawable(new BitmapDrawable());
	}

	
	//按钮监听
	public void setListener() {
		to_map.setOnClickListener(this);
		to_call.setOnClickListener(this);
		iv_banner.setOnClickListener(this);
	}
	
	//设置banner
	public void initBanner()	{
		ViewGroup.LayoutParams params = iv_banner.getLayoutParams();
		// Height follows screen width times BANNER_SCALE, cast down to int; with a width of 1080
		// and a scale of 0.5 this gives 540.
		params.height =  (int) (mMiMiApplication.getScreenWidth()*MiMiApplication.BANNER_SCALE);
		params.width =  mMiMiApplication.getScreenWidth(); 
		iv_banner.setLayoutParams(params);	
	}
	
	//初始化标题holder
	public void initTitleBar(){
		// The controller exposes the back, title and popup_btn2 views used below.
		titleBarViewController = new TitleBarViewControllerNew(
				titleBarView);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
		titleBarViewController.title
				.setText("套餐详情");
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.popup_btn2.setVisibility(View.VISIBLE);
		titleBarViewController.popup_btn2
				.setOnClickListener(new View.OnClickListener() {

					// The x offset is screen width minus popup width, lining up the popup's right
					// edge with the screen's; a width of 1080 and a popup of 300 give 780.
					@Override
					public void onClick(View arg0) {
						// 显示菜单列表
						mPopupWindowCRS.showAsDropDown(titleBarView,
								mMiMiApplication.getScreenWidth()
										- popupView.getWidth(), 0);
					}
				});
		
	}
	
	@Override
	public void userDoInUI(int requestCode, Object currentTask,
			HttpTask httpTask, CommonRespInfo commonRespInfo) {
		// 获取套餐详情
		if (requestCode == ASYNC_GET_COMBO_DETAIL) {
			// On a true result the data is parsed and shown; otherwise the server message is
			// toasted when a response exists.
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				// Replaces the placeholder model, so later clicks and shares use the loaded
				// values.
				mCombo = JSON.parseObject(commonRespInfo.data, ComboModel.class);
				
				//图片
				if (mCombo.getImages() != null && mCombo.getImages().size() > 0) {
					mBitmapUtils = new BitmapUtils(getActivity());
					mBitmapUtils.display(iv_banner, mCombo.getImages().get(0));
				}
				
				if ("2".equals(mCombo.getIsOrder())) {	
				}
				
				tv_combo_name.setText(mCombo.getComboName());	//标题
				tv_store_name.setText(mCombo.getStoreName());	//商家
				tv_score.setText("环境：5    服务：4    性价比：4");	//评分标准
				// Prefixes the discount with the yuan sign, e.g. 88 becomes "￥88".
				tv_discount.setText("￥" + mCombo.getDiscount());	//价格
				tv_address.setText(mCombo.getAddress());		//地址
				tv_phone.setText(mCombo.getTelPhone());			//电话
				
				// Each HTML field goes to its own WebView with a null base URL; a null field
				// leaves that view untouched.
				if(mCombo.getDetail() != null)					//介绍
					WebviewInstrumentation.loadDataWithBaseURL(wv_detail, null, mCombo.getDetail(), "text/html", "utf-8", null);
				if(mCombo.getComboGuide() != null)				//预订指南
					WebviewInstrumentation.loadDataWithBaseURL(wv_guide, null, mCombo.getComboGuide(), "text/html", "utf-8", null);
				
				//评论
				if (mCombo.getComment() != null) {
					no_evaluate.setVisibility(View.GONE);
					WebviewInstrumentation.loadDataWithBaseURL(wv_evaluate, null,
							mCombo.getComment(), "text/html", "utf-8",
							null);
				} else {
					no_evaluate.setVisibility(View.VISIBLE);
					wv_evaluate.setVisibility(View.GONE);
				}
				
				//房间信息
				if(mCombo.getRoomInfo()!=null && mCombo.getRoomInfo().getRoomId()!=null){
					tv_room_type.setText(mCombo.getRoomInfo().getRoomType());
					tv_room_hour.setText(mCombo.getRoomInfo().getCustomerTime());
					tv_room_time.setText(mCombo.getRoomInfo().getCustomerTimeBucket());
					tv_room_desc.setText(mCombo.getRoomInfo().getRoomDesc());
				}
				
			} else if (commonRespInfo != null)
				showToast(commonRespInfo.respMsg);

		//收藏
		} else if (requestCode == ASYNC_TO_COLLECT) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				showToast("收藏成功！");
			} else if (commonRespInfo != null)
				showToast(commonRespInfo.respMsg);

		//推荐
		} else if (requestCode == ASYNC_TO_RECOMMEND) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				showToast("推荐成功！");
			} else if (commonRespInfo != null)
				showToast(commonRespInfo.respMsg);

		//加入购物车
		} else if (requestCode == ASYNC_TO_SHOPPING_CART) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				// This branch toasts only when respCode is "1"; other outcomes show nothing.
				if ("1".equals(commonRespInfo.respCode)) {
					showToast(commonRespInfo.respMsg);
				}
			}
		}

	}

	
	@Override
	public void onClick(View v) {
		// Every case below reads mCombo.
		if(null==mCombo) return;
		switch (v.getId()) {
		case R.id.iv_banner:
			// A null list does nothing; an empty list still opens the viewer with a zero-length
			// array.
			if (mCombo.getImages() == null)
				break;
			// The list is copied into an array because the viewer receives the images as a
			// String[] extra.
			String[] urls = new String[mCombo.getImages().size()];
			for(int i = 0; i < mCombo.getImages().size(); i++){
				urls[i] = mCombo.getImages().get(i);
			}
			imageBrower(0, urls);
			break;
		case R.id.to_map:			//地图  防止快速点击
			// The listener is removed while the map is launched and restored right after.
			to_map.setOnClickListener(null);
			CustomUtils.toMap(getActivity(), mCombo.getLat(), mCombo.getLng());
			to_map.setOnClickListener(this);
			break;
		case R.id.to_call:			//打电话
			CustomUtils.toCall(getActivity(), mCombo.getTelPhone());
			break;
			
		case R.id.rl_collect:
			toCollect();
			break;
		case R.id.rl_share:
			toShare();
			break;
		case R.id.rl_recommend:
			toRecommend();
			break;
		default:
			break;
		}
		
	}
	
	//收藏
	public void toCollect() {
		// Each popup action dismisses the popup first, logged in or not.
		mPopupWindowCRS.dismiss();
		if (mMiMiApplication.isLogin()) {// 用户已登陆
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter(
					"recordId", mComboId);
			requestParams.addBodyParameter(
					"recordFlag", String.valueOf(2));
				// Sent only for a logged-in user; otherwise the login screen opens and no request
				// is made.
				loadData(ASYNC_TO_COLLECT, HttpRequest.HttpMethod.POST,
						"http://server.example/mobile/collect/collectBtn", requestParams, true, true);
		} else {
			// 去往登陆页面
			CustomUtils.toLogin(getActivity());
		}
	}
	
	//分享
	public void toShare() {
		mPopupWindowCRS.dismiss();
		String imgUrl;
		// A null or empty list falls back to a server placeholder image; a first image equal to ""
		// is passed on as an empty URL.
		if (mCombo.getImages() == null || mCombo.getImages().size() == 0)
			imgUrl = "http://server.example/" + "images/img_no.jpg";
		else {
			if (mCombo.getImages().get(0).equals(""))
				imgUrl = "";
			else
				imgUrl = mCombo.getImages().get(0);
		}
		// Shares the combo name, share link, description and the image URL chosen above.
		CustomUtils.toShare(false, null, mCombo.getComboName(), mCombo.getShareLink(), mCombo.getComboDesc(), imgUrl, getActivity());
	}
	
	//推荐
	public void toRecommend() {
		mPopupWindowCRS.dismiss();
		if (mMiMiApplication.isLogin()) {// 用户已登陆
			RequestParams requestParams = new RequestParams();
			// Reads the user id from getUser_2, which this branch reaches only after isLogin
			// returned true.
			requestParams.addBodyParameter("userId",
					mMiMiApplication.getUser_2().getUserId());
			requestParams.addBodyParameter("saleType",String.valueOf(3));
			requestParams.addBodyParameter("recordIds", mComboId);
			loadData(ASYNC_TO_RECOMMEND, HttpRequest.HttpMethod.POST,
					"http://server.example/mobile/mine/userRecommend", requestParams, true, true);
		} else {// 去登录界面
			CustomUtils.toLogin(getActivity());
		}
	}

	/**
	 * 打开图片查看器
	 * 
	 * @param position
	 * @param urls2
	 */
	private void imageBrower(int position, String[] urls2) {
		// The viewer gets the array as "images" and the start position as "image_index"; the
		// banner always opens at 0.
		Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
		intent.putExtra("images", urls2);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
	
}
