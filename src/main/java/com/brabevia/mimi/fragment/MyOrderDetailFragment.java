/*
 * Shows one order's details and the actions allowed for its state. onCreateView inflates the
 * screen and a full-screen QR code popup, then reads the status and order id from the hosting
 * activity's intent. It sets up the buttons for that status and posts the order id to the detail
 * endpoint. When the detail response reaches userDoInUI, the fields are filled, orderStatus is
 * replaced by the server's payStatus and initViews runs again. onClick sends each button to a
 * request or another screen. onActivityResult closes the activity when the pay-at-store screen
 * reports RESULT_OK.
 */
package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.ExitApplication;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.SweetAlert.SweetAlertDialog;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.MyOrderModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.CustomUtils;
import com.brabevia.mimi.util.PhotoUtil;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

public class MyOrderDetailFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Request code for the pay-at-store screen started in onClick; onActivityResult only reacts to
	 * this code.
	 */
	private static final int REQUEST_PAY_CODE = 1002;
	@ViewInject(R.id.title_bar) private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;

	/**
	 * Intent extra key for the initial status, read in onCreateView; MyOrderDoneListFragment
	 * passes "2" under it.
	 */
	public static final String ORDER_STATUS = "ORDER_STATUS";
	/**
	 * Starts as the intent extra and is overwritten by the server's payStatus once the detail
	 * loads. initViews recognises "0", "1", "comment" and "2" to "5"; any other value, including
	 * null, leaves the state text unset.
	 */
	private String orderStatus;
	/**
	 * Taken from the intent extra "id". It is sent as "id" to the detail and cancel endpoints, and
	 * as "orderId" to the note-code endpoint and to every screen opened from here.
	 */
	private String orderId;		//订单列表那边传过来的
	
	/**
	 * Replaced wholesale by the parsed detail response; a click that comes before the response
	 * reads this default instance.
	 */
	private MyOrderModel mMyOrderModel = new MyOrderModel();
	private BitmapUtils mBitmapUtils = MiMiApplication.getGlobalBitmapUtils();
	@ViewInject(R.id.to_product_detail) private RelativeLayout to_product_detail;
	@ViewInject(R.id.img) private ImageView img;
	@ViewInject(R.id.name) private TextView name;
	@ViewInject(R.id.desc) private TextView desc;
	@ViewInject(R.id.price) private TextView price;
	
	//订单状态
	@ViewInject(R.id.order_state) private TextView order_state;
	@ViewInject(R.id.buttons_wrap) private RelativeLayout buttons_wrap;
	@ViewInject(R.id.to_cancle_order) private Button to_cancle_order;
	@ViewInject(R.id.to_pay) private Button to_pay;
	@ViewInject(R.id.to_evaluate) private Button to_evaluate;
	@ViewInject(R.id.to_refund) private Button to_refund;
	@ViewInject(R.id.QR_Code_wrap) private LinearLayout QR_Code_wrap;
	@ViewInject(R.id.QR_Code_img) private ImageView QR_Code_img;
	/**
	 * Tags passed to loadData and matched in userDoInUI to tell the four responses apart.
	 */
	private static final int ASYNC_GET_ORDER_DETAIL = 0;
	private static final int ASYNC_TO_CANCLE_ORDER = 1;
	private static final int ASYNC_GET_NOTE_CODE = 2;
	private static final int ASYNC_APPLY_REFUND = 3;
	@ViewInject(R.id.get_note_code) private Button get_note_code;
	
	//核验码
	@ViewInject(R.id.order_pay_code_wrap) private LinearLayout order_pay_code_wrap;
	@ViewInject(R.id.order_pay_code) private TextView order_pay_code;
	@ViewInject(R.id.order_tag) private ImageView order_tag;
	@ViewInject(R.id.order_code) private TextView order_code;
	@ViewInject(R.id.order_create_time) private TextView order_create_time;
	@ViewInject(R.id.order_type) private TextView order_type;
	@ViewInject(R.id.order_count) private TextView order_count;
	@ViewInject(R.id.object_price) private TextView object_price;
	@ViewInject(R.id.order_need_pay) private TextView order_need_pay;
	@ViewInject(R.id.need_pay_wrap) private LinearLayout need_pay_wrap;
	@ViewInject(R.id.need_consume_wrap) private LinearLayout need_consume_wrap;
	
	//弹出框
	private View popup_qr_code_view;
	private ImageView popup_qr_code_img;
	private RelativeLayout popup_wrap;
	private PopupWindow mPopupWindowQRCode;
	
	public View onCreateView(android.view.LayoutInflater inflater,
								android.view.ViewGroup container,
								android.os.Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_order_detail, null);
		ViewUtils.inject(this, view);

		//用来inflate弹出框的dialogview,在onclick中showatlocaiton
		this.popup_qr_code_view = inflater.inflate(R.layout.my_order_popup_qr_code, null);
		popup_wrap = (RelativeLayout) popup_qr_code_view.findViewById(R.id.popup_wrap);
		popup_wrap.setOnClickListener(this);
		popup_qr_code_img = (ImageView) popup_qr_code_view.findViewById(R.id.popup_qr_code_img);
		// Must run after popup_qr_code_view is inflated, because the PopupWindow wraps that view.
		initPopupQRCode();
		
		//拿到传过来的状态码和订单id
		this.orderStatus = getActivity().getIntent().getStringExtra(ORDER_STATUS);
		Log.i("tag", "orderStatus="+orderStatus);
		this.orderId = getActivity().getIntent().getStringExtra("id");
		
		initTitleBar();
		// First pass uses the intent status, so the right buttons appear before the network reply
		// arrives.
		initViews();
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", orderId);
		Log.i("tag", "当前用户id="+MiMiApplication.getInstance().getUser_2().getUserId());
		Log.i("tag", "当前订单id="+orderId);
		// Result comes back through userDoInUI with tag ASYNC_GET_ORDER_DETAIL.
		loadData(ASYNC_GET_ORDER_DETAIL, HttpRequest.HttpMethod.POST, "http://api.shop.example/mobile/order/detail", params, true, true);
		return view;
	}

	private void initPopupQRCode() {
		// Full-screen and focusable; outside touches are off, so closing depends on the popup_wrap
		// click.
		this.mPopupWindowQRCode = new PopupWindow(popup_qr_code_view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		this.mPopupWindowQRCode.setTouchable(true);
		this.mPopupWindowQRCode.setOutsideTouchable(false);
		this.mPopupWindowQRCode.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Only sets text, makes views visible and attaches listeners; it hides nothing. A second call
	 * therefore adds to whatever the first call showed.
	 */
	private void initViews() {
		to_product_detail.setOnClickListener(this);
		
		//待付款
		if ("0".equals(orderStatus)) {
			order_state.setText("待付款");
			buttons_wrap.setVisibility(View.VISIBLE);
			
			need_pay_wrap.setVisibility(View.VISIBLE);
			
			to_cancle_order.setOnClickListener(this);
			to_pay.setOnClickListener(this);
		}
		//待消费
		else if ("1".equals(orderStatus)) {
			order_state.setText("待消费");
			buttons_wrap.setVisibility(View.VISIBLE);
			QR_Code_wrap.setVisibility(View.VISIBLE);
			QR_Code_img.setOnClickListener(this);
			need_consume_wrap.setVisibility(View.VISIBLE);
			
			to_refund.setOnClickListener(this);
			get_note_code.setOnClickListener(this);
		}
		//待评价
		else if ("comment".equals(orderStatus)) {
			order_state.setText("待评价");
			buttons_wrap.setVisibility(View.VISIBLE);
			to_evaluate.setVisibility(View.VISIBLE);
			to_evaluate.setOnClickListener(this);
		}
		//已成交
		else if ("2".equals(orderStatus)) {
			order_state.setText("已成交");
		}
		//退款中
		else if ("3".equals(orderStatus)) {
			order_state.setText("退款中");
		}
		//退款成功
		else if ("4".equals(orderStatus)) {
			order_state.setText("退款成功");
		}
		//退款被拒绝
		else if ("5".equals(orderStatus)) {
			order_state.setText("退款被拒绝");
		}
	}
	
	public void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.goneAllViews();
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		titleBarViewController.title.setText("订单详情");
		titleBarViewController.title.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
		// Each response branch acts only when commonHandleHttpError returns true.
		if (async_tag == ASYNC_GET_ORDER_DETAIL) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				try {
					// Any exception from parsing through the image calls is caught below, so a
					// partial fill may stay on screen alongside the failure toast.
					mMyOrderModel = JSON.parseObject(commonRespInfo.data, MyOrderModel.class);
					
					name.setText(mMyOrderModel.getStoreName());
					desc.setText(mMyOrderModel.getObjectName());	//套餐名
					price.setText( "￥"+mMyOrderModel.getTotalPrice());
					
					order_code.setText(mMyOrderModel.getOrderNo());
					order_create_time.setText(mMyOrderModel.getAddTime());
					object_price.setText("￥"+mMyOrderModel.getObjectPrice());
					order_count.setText(mMyOrderModel.getObjectCount());
					order_need_pay.setText("￥"+mMyOrderModel.getTotalPrice());
					order_pay_code.setText(mMyOrderModel.getSettleNo());
					
					//订单状态
					orderStatus = mMyOrderModel.getPayStatus();
					initViews();
					
					
					//判断店铺类型
					if ("1".equals(mMyOrderModel.getStoreType())) {
						order_tag.setImageResource(R.drawable.tag_ktv);
					}else if ("2".equals(mMyOrderModel.getStoreType())) {
						order_tag.setImageResource(R.drawable.tag_bar);
					}else if ("3".equals(mMyOrderModel.getStoreType())) {
						order_tag.setImageResource(R.drawable.tag_night_club);
					}
					
					// Unrecognised object types, including null, fall back to the no-category
					// label.
					if ("mm_free".equals(mMyOrderModel.getObjectType())) {
						order_type.setText("免费送");
					}else if ("mm_combo".equals(mMyOrderModel.getObjectType())) {
						order_type.setText("套餐");
					}else if ("mm_product".equals(mMyOrderModel.getObjectType())) {
						order_type.setText("商品");
					}else if ("mm_store_ktv".equals(mMyOrderModel.getObjectType())) {
						order_type.setText("KTV");
					}else {
						order_type.setText("暂无分类");
					}
					
					
					
					// Fetches a derived image URL, then rounds the corners on success; on failure
					// it shows default_img instead.
					mBitmapUtils.display(img, CustomUtils.get4b3Img(mMyOrderModel.getObjectImg()), new BitmapLoadCallBack<View>() {
						@Override
						public void onLoadCompleted(View container, String uri,
								Bitmap bitmap, BitmapDisplayConfig config,
								BitmapLoadFrom from) {
							((ImageView)container).setImageBitmap(PhotoUtil.toRoundCorner(bitmap,MiMiApplication.ROUND_CORNER_PIXELS));
						}

						@Override
						public void onLoadFailed(View container, String uri,
								Drawable drawable) {
							((ImageView)container).setImageResource(R.drawable.default_img);
						}
					});
					
					// The same QR URL fills both the inline image and the popup, so the popup
					// shows what was tapped.
					mBitmapUtils.display(QR_Code_img, mMyOrderModel.getSettleQRCode());
					mBitmapUtils.display(popup_qr_code_img, mMyOrderModel.getSettleQRCode());
					
				} catch (Exception e) {
					//记录异常并提示用户
					Log.e("tag", "订单详情解析或显示失败", e);
					showToast("加载失败！");
				}
			}
		}
		//取消成功，回退
		else if (async_tag == ASYNC_TO_CANCLE_ORDER) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				try {
					SweetAlertDialog mSweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE);
					mSweetAlertDialog.setTitleText("订单取消成功！");
					mSweetAlertDialog.setCancelable(false);
					mSweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()	{
						@Override
						public void onClick(SweetAlertDialog arg0) {
							getActivity().finish();
						}
					});
					mSweetAlertDialog.show();
				} catch (Exception e) {
					//不处理...
				}
			}
		}
		//获取核验码
		else if (async_tag == ASYNC_GET_NOTE_CODE) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				//不处理...
			}
		}
		//申请退款
		else if (async_tag == ASYNC_APPLY_REFUND) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				//不处理..
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Several branches register the current activity with this singleton before opening the
		// next screen.
		final ExitApplication exitApplication = ExitApplication.getInstance();
		switch (v.getId()) {
			case R.id.get_note_code:	//获取核验码
				RequestParams paramsGetNoteCode = new RequestParams();
				paramsGetNoteCode.addBodyParameter("orderId", orderId);
				loadData(ASYNC_GET_NOTE_CODE, HttpRequest.HttpMethod.POST, "http://api.shop.example/mobile/order/findVerifyCode", paramsGetNoteCode, true, true);
				break;
			// Opens the refund screen with orderId; this activity stays open underneath.
			case R.id.to_refund:	//退款
				exitApplication.addActivity(this.getActivity());
				Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), MyOrderApplyRefundFragment.class);
				intent.putExtra("orderId", this.orderId);
				startActivity(intent);
				break;
			case R.id.to_cancle_order:	//取消订单
				// The cancel request is sent only from the confirm button; the cancel button just
				// closes the dialog.
				new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
				.setTitleText("取消订单吗？")
				.setCancelText("不了")
				.setConfirmText("是的")
				.showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
				{
					@Override
					public void onClick(SweetAlertDialog sDialog)
					{
						sDialog.dismiss();
					}
				})
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
				{
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						RequestParams paramsCancleOrder = new RequestParams();
						paramsCancleOrder.addBodyParameter("id", orderId);
						loadData(ASYNC_TO_CANCLE_ORDER, HttpRequest.HttpMethod.POST, "http://api.shop.example/mobile/order/cancel", paramsCancleOrder, true, true);
						sDialog.dismiss();
					}
				})
				.show();
				break;
			case R.id.to_pay:	//去支付
				// An isPay of "1" opens PayConfirmFragment with an "async" code taken from the
				// object type. For example, mm_free sends "2" and mm_store_ktv sends "4"; an
				// unknown type sends no code.
				if (mMyOrderModel.getIsPay().equals("1")) {		//付款
					Intent intentToPay = FragmentContainerActivity.getFragmentContainerActivityIntent(this.getActivity(), PayConfirmFragment.class);
					intentToPay.putExtra("orderId", orderId);
					String objType = mMyOrderModel.getObjectType();
					if ("mm_combo".equals(objType)) 
						intentToPay.putExtra("async", "1");	//套餐
					else if ("mm_free".equals(objType)) 
						intentToPay.putExtra("async", "2");	//免费送
					else if ("mm_product".equals(objType)) 
						intentToPay.putExtra("async", "3");	//商品
					else if ("mm_store_ktv".equals(objType))
						intentToPay.putExtra("async", "4");	//KTV

					exitApplication.addActivity(getActivity());
					startActivity(intentToPay);
				}
				else {		//到店付款
					// Pay at store: builds the container intent by hand with FRAGMENT_CLASS_NAME
					// and always sends async "2".
					Intent intent2 = new Intent(getActivity(), FragmentContainerActivity.class);
					intent2.putExtra("FRAGMENT_CLASS_NAME", PayFreeFragment.class.getName());
					intent2.putExtra("orderId", orderId);
					intent2.putExtra("async", "2");
					// Started for a result so that a RESULT_OK from the pay screen closes this
					// detail screen too.
					startActivityForResult(intent2, REQUEST_PAY_CODE);
				}
				break;
			case R.id.to_evaluate:	//去评价......
				exitApplication.addActivity(getActivity());
				Intent intentToEvalaue = FragmentContainerActivity.getFragmentContainerActivityIntent(this.getActivity(), MyOrderToEvaluateFragment.class);
				intentToEvalaue.putExtra("orderId", orderId);
				startActivity(intentToEvalaue);
				break;
			case R.id.QR_Code_img:		//弹出框
				// titleBarView serves only as the anchor for the window; the popup itself is
				// centred at offset 0,0.
				mPopupWindowQRCode.showAtLocation(titleBarView,Gravity.CENTER, 0, 0);
				break;
			case R.id.popup_wrap:
				mPopupWindowQRCode.dismiss();
				break;
			// Chooses the detail fragment from the object type; an unknown type starts the
			// container without FRAGMENT_CLASS_NAME.
			case R.id.to_product_detail:	//返回详情
				Intent intentToProductDetail = new Intent(getActivity(), FragmentContainerActivity.class);
				String objTypeToDetail = mMyOrderModel.getObjectType();
				
				
				//套餐，免费送，商品，ktv
				if ("mm_combo".equals(objTypeToDetail)) {
					intentToProductDetail.putExtra("FRAGMENT_CLASS_NAME", ComboDetailFragmentNew.class.getName());
				}
				else if ("mm_free".equals(objTypeToDetail)) {
					intentToProductDetail.putExtra("FRAGMENT_CLASS_NAME", FreeDeliveryDetailFragmentNew.class.getName());
				}
				else if ("mm_product".equals(objTypeToDetail)) {
					intentToProductDetail.putExtra("FRAGMENT_CLASS_NAME", ProductDetailFragmentNew.class.getName());
				}
				else if ("mm_store_ktv".equals(objTypeToDetail)) {
					intentToProductDetail.putExtra("FRAGMENT_CLASS_NAME", KTVDetailFragment.class.getName());
				}
				
				// Passes the product's objectId, not the order id.
				intentToProductDetail.putExtra("id", mMyOrderModel.getObjectId());
				startActivity(intentToProductDetail);
				break;
		}
	}
	
	/**
	 * Only REQUEST_PAY_CODE with RESULT_OK has an effect; every other result leaves the screen
	 * open.
	 */
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_PAY_CODE == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				this.getActivity().finish();
			}
		}
	}
}
