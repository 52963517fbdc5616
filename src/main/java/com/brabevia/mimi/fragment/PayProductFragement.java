/*
 * Lets the user pick a quantity of a product, enter or choose a referrer code, and create an
 * order. On creation it reads count, fromActivity and sellerNo from the fragment arguments. It
 * then fires two requests: one for the referred-friend list and one first-order check for
 * sellerNo. Their replies in userDoInUI fill the list behind the picker dialog and decide whether
 * the code field is prefilled and locked. The cut and add buttons change the count shown in num
 * and recompute the total from the "price" intent extra through calToltal. Submit posts the
 * product, count and code; on success PayConfirmFragment opens, and a 1002 result from it closes
 * this activity with RESULT_OK.
 */
package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.ExitApplication;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.adapters.RecommendMenAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.FriendModel;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.PayOrderModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PayProductFragement extends BaseFragment {

	@ViewInject(R.id.btn_submit)				private Button submit;
	@ViewInject(R.id.tv_price)					private TextView price;
	@ViewInject(R.id.tv_all_price)				private TextView totalprice;
	@ViewInject(R.id.tv_phone)					private TextView phone;
	@ViewInject(R.id.et_code)					private EditText code;						//商户码
	@ViewInject(R.id.tv_product_name)			private TextView productName;				//产品名称
	@ViewInject(R.id.tv_shop_name)				private TextView storeName;	
	@ViewInject(R.id.cut)						private Button cut;
	@ViewInject(R.id.add)						private Button add;
	@ViewInject(R.id.num)						private TextView num;
	@ViewInject(R.id.btn_select_man)			private Button select;
	
	/**
	 * Starts empty and is replaced by the friend-list reply; until then the picker only shows a
	 * toast.
	 */
	private List<FriendModel> friend = new ArrayList<FriendModel>();
	private PageModel page = new PageModel();
	private ListView lv ;
	
	/**
	 * Quantity last set by the arguments or the buttons; the text in num is what is actually
	 * submitted.
	 */
	private int count;
	private String sellerNo;
	/**
	 * Request tags for loadData, matched again in userDoInUI.
	 */
	private static final int ASYNC_CREAT_ORDER=1;
	private static final int GET_MY_RECOMMEND_LIST=1001;
	private static final int CHECK_IS_FIRST_ORDER=1002;
	private  PayOrderModel order;
	/**
	 * Passed on unchanged to the confirm screen in its arguments.
	 */
	private int fromActivty;
	private MiMiApplication mimiApplication;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.pay_product, null);
		ViewUtils.inject(this, view);
		mimiApplication=MiMiApplication.getInstance();
		Bundle bundle = getArguments();
		// Without arguments, count stays 0, sellerNo stays null, and num keeps its layout text.
		if(bundle!=null){
			count=bundle.getInt("count",0);
			fromActivty=bundle.getInt("fromActivity",0);
			num.setText(String.valueOf(count));
			// Defaults to "0" when the bundle lacks the key.
			sellerNo=bundle.getString("sellerNo", "0");
		}
		// The arguments must be read first, since checkFirstOrder sends sellerNo and initView uses
		// count.
		initData();
		checkFirstOrder();
		initTitleBar();
		initView();
		setListener();
		ExitApplication exitApplication=ExitApplication.getInstance();
		exitApplication.addActivity(getActivity());
		return view;
	}
	private void checkFirstOrder() {
		RequestParams params=new RequestParams();
		params.addBodyParameter("token", MiMiApplication.getInstance().getToken());
		params.addBodyParameter("sellerNo", sellerNo);
		loadData(CHECK_IS_FIRST_ORDER, HttpRequest.HttpMethod.POST, "https://api.shop.example/mobile/order/firstMarketing", params, false, false);
	}
	private void initData() {
		// 我的推荐好友列表接口
		RequestParams params = new RequestParams();
		params.addBodyParameter("tp", "5");
		loadData(GET_MY_RECOMMEND_LIST, HttpRequest.HttpMethod.POST, "https://api.shop.example/mobile/friend/friendList", params, false, false);
	}
	private void initView() {
		storeName.setText(getActivity().getIntent().getStringExtra("storeName"));
		productName.setText(getActivity().getIntent().getStringExtra("productName"));
		price.setText("￥" + getActivity().getIntent().getStringExtra("price"));
		phone.setText(mimiApplication.getUser_2().getPhone());
		// With arguments the total uses count, which may be 0. Without them it shows the price of
		// one item, so "9.9" gives "￥9.9".
		calToltal(getArguments()!=null?count:1);
	}
	private void setListener() {
		cut.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				// Cut never goes below zero. Empty text or "0" resets the count to 0 and the total
				// to ￥0, and any other value is decremented and repriced, so "1" becomes 0 and
				// calToltal shows ￥0. The empty branch leaves count unchanged.
				if(num.getText().toString().equals("")){
					num.setText("0");
					totalprice.setText("￥0");
				}else if(num.getText().toString().equals("0")){
					count=0;
					num.setText(count+"");
					totalprice.setText("￥0");
				}else{
					count=Integer.parseInt(num.getText().toString());
					count--;
					num.setText(""+count);
					calToltal(count);
				}
			}
		});
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty num counts as 0, so the first press gives 1.
				if(!num.getText().toString().equals("")){
					count=Integer.parseInt(num.getText().toString());
				}else{
					count=0;
					totalprice.setText("￥0");
				}
				count++;
				num.setText(""+count);
				calToltal(count);
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the exact text "0" is rejected; any other count goes to the server as text.
				if(num.getText().toString().equals("0"))
				{
					showToast("亲，大方一点，数量加一个嘛！");
				}else{
					// 创建订单请求
					RequestParams params = new RequestParams();
					params.addBodyParameter("objectId", getActivity().getIntent().getStringExtra("productId"));
					params.addBodyParameter("objectCount", num.getText().toString());
					// The referrer code comes from the editable field, not from the sellerNo
					// argument.
					params.addBodyParameter("sellerNo", code.getText().toString());			//商户码
					loadData(ASYNC_CREAT_ORDER, HttpRequest.HttpMethod.POST, "https://api.shop.example/mobile/order", params, true, false);
				}
			}
		});
		select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The list is empty both when no friends exist and when the friend-list reply has
				// not arrived yet.
				if(friend.isEmpty()){
					showToast("对不起,没有历史推荐人哦");
				}else{
					// The dialog is shown first and then given the list layout through its window.
					final AlertDialog builder = new AlertDialog.Builder(getActivity()).create();
					builder.show();
					Window window = builder.getWindow();
					window.setContentView(R.layout.pay_select_time_list);
					TextView title = (TextView) window.findViewById(R.id.tv_title);
					title.setText("选择历史推荐人");
					lv = (ListView) window.findViewById(R.id.lv);
					RecommendMenAdapter adapter = new RecommendMenAdapter(getActivity(), friend);
					lv.setAdapter(adapter);
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							
							// Picking a friend puts their phone number in the code field and
							// closes the dialog.
							code.setText(friend.get(position).getFriendPhone());
							builder.dismiss();
						}
					});
				}
			}
		});
	}
	
	protected void calToltal(int i) {
		// Multiplies the "price" extra by i and formats with "#.##", which drops trailing zeros.
		// Price "9.9" and i = 3 give 29.700000000000003, shown as "￥29.7", and i = 0 gives "￥0". A
		// missing or non-numeric extra makes the parse throw.
		double q = Double.parseDouble(getActivity().getIntent().getStringExtra("price"));
		 double d = i*q ;
		 DecimalFormat df = new DecimalFormat("#.##");  
		 totalprice.setText("￥"+df.format(d)+"");
	}

	@ViewInject(R.id.topbar)
	private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;
	private void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.title.setText("支付订单");
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
	}
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
		if(async_tag==ASYNC_CREAT_ORDER){
			if(commonHandleHttpError(httpTask, commonRespInfo)){
				// The body is parsed before respCode is checked; the order id is used only when
				// respCode is "1".
				order=JSON.parseObject(commonRespInfo.data, PayOrderModel.class);
				if(commonRespInfo.respCode.equals("1")){
					Intent intent=new Intent(getActivity(), FragmentContainerActivity.class);
					intent.putExtra("FRAGMENT_CLASS_NAME", PayConfirmFragment.class.getName());
					intent.putExtra("orderId", order.getOrderId());
					// The confirm screen gets the new order id and an "async" value of "3" as
					// intent extras.
					intent.putExtra("async", "3");
					
					Bundle bundle=new Bundle();
					// fromActivty is forwarded inside FRAGMENT_ARGUMENTS under the key
					// "fromActivty".
					bundle.putInt("fromActivty", fromActivty);	//从哪一个页面过来的
					intent.putExtra("FRAGMENT_ARGUMENTS", bundle);
					// Started for result so that onActivityResult receives the confirm screen's
					// result code.
					startActivityForResult(intent, 0);
				}
			}
		}else if(async_tag==GET_MY_RECOMMEND_LIST){
			if(commonHandleHttpError(httpTask, commonRespInfo)){
				if(commonRespInfo.respCode.equals("1")){
					page = JSON.parseObject(commonRespInfo.data, PageModel.class);
					// Replaces the picker's friend list with the entries parsed from the page's
					// list field.
					friend = JSON.parseArray(page.getList(), FriendModel.class);
				}
			}
		}else if(async_tag==CHECK_IS_FIRST_ORDER){
			if(commonHandleHttpError(httpTask,commonRespInfo)){
				JSONObject jsonObject = JSON.parseObject(commonRespInfo.data);
				String seller = jsonObject.getString("seller");
				String isFirst = jsonObject.getString("isFirst");
				// An isFirst of "1" fills in the server's seller, locks the field and hides the
				// picker. A "0" fills in the seller, leaves the field editable and shows the
				// picker, whether or not sellerNo is set. Any other value leaves the field alone.
				if("1".equals(isFirst)){
					code.setText(seller);
					code.setFocusable(false);
					select.setVisibility(View.GONE);
				}else if("0".equals(isFirst)&&!TextUtils.isEmpty(sellerNo)){
					code.setText(seller);
					code.setFocusable(true);
					select.setVisibility(View.VISIBLE);
				}else if("0".equals(isFirst)){
					select.setVisibility(View.VISIBLE);
					code.setText(seller);
					code.setFocusable(true);
				}
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1002 closes this activity, passing RESULT_OK on to its own caller;
		// other codes keep the user on this screen.
		if(resultCode==1002){
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
			
		}
	}
}
