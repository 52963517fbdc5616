/*
 * Order form for a free-delivery item, built on the same flow as the combo form. On creation it
 * posts the user's token to check whether this is a first order. That response either prefills the
 * salesman field and hides the select button, or shows the button. Each tap on select fetches the
 * recommender list again, and the picker dialog is built inside userDoInUI once the response
 * arrives. Submit posts the order and starts PayConfirmFragment with async "2".
 */
package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.List;

public class PayFreeDeliveryFragement extends BaseFragment{
	@ViewInject(R.id.topbar)
	private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;
	@ViewInject(R.id.tv_shop_name)
	private TextView storeName;
	@ViewInject(R.id.tv_freedelivery_name)
	private TextView freeName;
	@ViewInject(R.id.tv_discount)
	private TextView discount;
	@ViewInject(R.id.tv_phone)
	private TextView phone;
	@ViewInject(R.id.salesman_num)
	private EditText salesman_num;
	@ViewInject(R.id.btn_submit)
	private Button submit;
	@ViewInject(R.id.btn_select_man)
	private Button select;
	private MiMiApplication mimiApplication;
	private PayOrderModel order;
	private ListView lv;
	private List<FriendModel> friend = new ArrayList<FriendModel>();
	private PageModel page = new PageModel();
	/**
	 * Async tags used to route responses in userDoInUI; REQUEST_PAY_CODE is compared only against
	 * request codes in onActivityResult.
	 */
	private static final int ASYNC_CREAT_ORDER = 1;
	private static final int GET_MY_RECOMMEND_LIST = 1001;
	private static final int CHECK_IS_FIRST_ORDER = 1002;
	private static final int REQUEST_PAY_CODE = 1002;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pay_freedelivery, null);
        ViewUtils.inject(this, view);
        mimiApplication = (MiMiApplication) getActivity().getApplication();
        // The first-order check is sent before the views are filled; its response arrives later in
        // userDoInUI and may overwrite the salesman field.
        initData();
        initTitleBar();
        initView();
        initListener();
        
        ExitApplication exitApplication = ExitApplication.getInstance();
		exitApplication.addActivity(getActivity());
        return view;
    }
	private void initData() {
		RequestParams par = new RequestParams();
		// Sends the session token from the application singleton, not from the cached
		// mimiApplication field.
		par.addBodyParameter("token", MiMiApplication.getInstance().getToken());
		loadData(CHECK_IS_FIRST_ORDER, HttpRequest.HttpMethod.POST, "https://api.shop.example/mobile/order/firstMarketing", par, false, false);
	}
	private void getFriends(){
		RequestParams par = new RequestParams();
		par.addBodyParameter("tp", "5");
		loadData(GET_MY_RECOMMEND_LIST, HttpRequest.HttpMethod.POST, "https://api.shop.example/mobile/friend/friendList", par, false, false);
	}
	private void initView() {
		phone.setText(mimiApplication.getUser_2().getPhone());
		storeName.setText(getActivity().getIntent().getStringExtra("storeName"));//门店名
		freeName.setText(getActivity().getIntent().getStringExtra("freeName"));
		// Shows the discount extra as received with a ￥ prefix.
		discount.setText("￥"+getActivity().getIntent().getStringExtra("discount"));
	}
	private void initListener() {
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RequestParams par = new RequestParams();
				// The item id comes from the freeId extra, the count is fixed at 1, and sellerNo
				// is the current field text, possibly prefilled by the first-order check.
				par.addBodyParameter("objectId", getActivity().getIntent().getStringExtra("freeId"));
				par.addBodyParameter("objectCount", "1");
				par.addBodyParameter("sellerNo", salesman_num.getText().toString());
				loadData(ASYNC_CREAT_ORDER, HttpRequest.HttpMethod.POST, "https://api.shop.example/mobile/order", par, true, false);
			}
		});
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Each tap issues a new list request; nothing is shown until the response
					// reaches userDoInUI, so repeated taps can open several dialogs.
					getFriends();
			}
		});
	}
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask task, CommonRespInfo respInfo) {
		
		if(async_tag == ASYNC_CREAT_ORDER){
			if (commonHandleHttpError(task, respInfo)) {
				if (respInfo.respCode.equals("1")) {
					order = JSON.parseObject(respInfo.data, PayOrderModel.class);
					Intent intent = new Intent(getActivity(),FragmentContainerActivity.class);
					intent.putExtra("FRAGMENT_CLASS_NAME",
							PayConfirmFragment.class.getName());
					intent.putExtra("orderId", order.getOrderId());
					intent.putExtra("async", "2");
					// Started without a request code, unlike the combo form, which uses
					// startActivityForResult.
					startActivity(intent);
				} 
			}
		}else if(async_tag == GET_MY_RECOMMEND_LIST){
			if (commonHandleHttpError(task, respInfo)) {
				if (respInfo.respCode.equals("1")) {
					page = JSON.parseObject(respInfo.data, PageModel.class);
					// The list replaces friend on every response, and the item click listener
					// reads the field at click time, so it uses the newest list.
					friend = JSON.parseArray(page.getList(), FriendModel.class);
					if(friend.isEmpty()){
						showToast("对不起,没有历史推荐人哦");
					}else{
						// Shown before setContentView so the custom list layout is applied to a
						// live window.
						AlertDialog builder = new AlertDialog.Builder(getActivity()).create();
						builder.show();
						Window window = builder.getWindow();
						window.setContentView(R.layout.pay_select_time_list);
						((TextView)window.findViewById(R.id.tv_title)).setText("选择历史推荐人");
						lv = (ListView)window.findViewById(R.id.lv);
						RecommendMenAdapter adapter = new RecommendMenAdapter(getActivity(), friend);
						lv.setAdapter(adapter);
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Copies the chosen friend's phone into the salesman field and
								// closes the dialog.
								salesman_num.setText(friend.get(position).getFriendPhone());
								builder.dismiss();
							}
						});
					}
				}
			}
		}else if(async_tag == CHECK_IS_FIRST_ORDER){
			if(commonHandleHttpError(task, respInfo)){
				// The data holds "seller" and "isFirst"; fastjson's getString returns null for a
				// missing key.
				JSONObject sellerNo = JSON.parseObject(respInfo.data);
				String recommendName = sellerNo.getString("seller");
				String isFirst = sellerNo.getString("isFirst");
				// The field is prefilled only when seller is non-empty and isFirst is "1": seller
				// "A01" with isFirst "1" fills the field and hides select, while isFirst "0" shows
				// select and leaves the field alone. A null seller passes the non-empty test, so
				// isFirst alone decides.
				if(!"".equals(recommendName) && "1".equals(isFirst)){
					salesman_num.setText(recommendName);
					select.setVisibility(View.GONE);
				}else{
					select.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and RESULT_OK must match before this activity is finished.
		if(REQUEST_PAY_CODE == requestCode && resultCode == Activity.RESULT_OK){
			getActivity().finish();
		}
	}
	private void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.title.setText("支付订单");
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}
}
