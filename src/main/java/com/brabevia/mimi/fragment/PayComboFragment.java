/*
 * Shows the order form for a combo item and creates the order. Store, item, times and price come
 * from the launching Intent's extras, and the phone comes from the logged-in user. On creation it
 * requests the list of past recommenders. The select button lets the user copy one of those into
 * the salesman field, or the user can type a number there. Submit posts the order, and userDoInUI,
 * keyed by async tag, opens PayConfirmFragment for a result. The date picker and updateDate share
 * the cal field to fill the arrival time.
 */
package com.brabevia.mimi.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PayComboFragment extends BaseFragment{
	/**
	 * Async tags passed to loadData come back as async_tag in userDoInUI, so the two values must
	 * stay distinct for the branches there to tell responses apart.
	 */
	private static final int ASYNC_CREAT_ORDER = 1;
	private static final int GET_MY_RECOMMEND_LIST = 1001;
	@ViewInject(R.id.topbar)
	private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;
	@ViewInject(R.id.tv_shop_name)
	private TextView shop_name;//门店名
	@ViewInject(R.id.tv_combo_name)
	private TextView combo_name;//美容项目名称
	@ViewInject(R.id.tv_choose_time)
	private TextView choose_time;//体验时间
	@ViewInject(R.id.tv_to_time)
	private TextView to_time;//到店时间
	@ViewInject(R.id.rl_combo_time)
	private RelativeLayout rl_combo_time;
	@ViewInject(R.id.rl_arrive_time)
	private RelativeLayout rl_arrive_time;
	@ViewInject(R.id.tv_phone)
	private TextView phone;//用户手机
	@ViewInject(R.id.tv_total_price)
	private TextView total_price;//美容项目价格
	@ViewInject(R.id.salesman_num)
	private EditText salesman_num;//推荐人
	@ViewInject(R.id.ll_arrive_time)
	private RelativeLayout time;//设置到店时间
	@ViewInject(R.id.btn_submit)
	private Button submit;
	@ViewInject(R.id.btn_select_man)
	private Button select;
	private MiMiApplication mimiApplication;
	/**
	 * Holds the last picked date; it starts at the current moment and is both the picker's initial
	 * date and the source that updateDate formats.
	 */
	private Calendar cal = Calendar.getInstance();
	private String storeName;//门店名
	private String comboName;//美容项目名称
	private String customerTimeBucket;//体验时间
	private String price;
	private PayOrderModel order;
	private ListView lv;
	/**
	 * Starts empty and is replaced, not appended to, when the recommender list response arrives,
	 * so the select button only has entries after that response.
	 */
	private List<FriendModel> friend = new ArrayList<FriendModel>();
	private PageModel page = new PageModel();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pay_combo, null);
        // Injection must run before the init calls below, because they all use the injected views;
        // mimiApplication must also be set before initView reads the user's phone.
        ViewUtils.inject(this, view);
        mimiApplication = (MiMiApplication) getActivity().getApplication();
        initData();
        initView();
        initTitleBar();
        initListener();

        ExitApplication exitApplication = ExitApplication.getInstance();
		exitApplication.addActivity(getActivity());
        return view;
    }
	private void initData() {
		RequestParams par = new RequestParams();
		par.addBodyParameter("tp", "5");
		// Loads past recommenders with tp=5; the response lands in the GET_MY_RECOMMEND_LIST
		// branch of userDoInUI.
		loadData(GET_MY_RECOMMEND_LIST, HttpRequest.HttpMethod.POST, "https://api.shop.example/mobile/friend/friendList", par, false, false);
	}
	private void initView() {
		// Only the extra value "y" shows the combo and arrival time rows prefilled from extras;
		// any other value hides both rows.
		if (getActivity().getIntent().getStringExtra("containRoom").equals("y")) {
			choose_time.setText(getActivity().getIntent().getStringExtra("comboTime"));//体验时间
			to_time.setText(getActivity().getIntent().getStringExtra("arriveTime"));//到店时间
		}else{
			rl_arrive_time.setVisibility(View.GONE);
			rl_combo_time.setVisibility(View.GONE);
		}
		storeName = getActivity().getIntent().getStringExtra("storeName");
		comboName = getActivity().getIntent().getStringExtra("comboName");
		customerTimeBucket = getActivity().getIntent().getStringExtra("customerTimeBucket");
		price = getActivity().getIntent().getStringExtra("price");
		phone.setText(mimiApplication.getUser_2().getPhone());
		shop_name.setText(storeName);//门店名
		combo_name.setText(comboName);//美容项目名称
		choose_time.setText(customerTimeBucket);//体验时间
		// The price extra is shown as received with a ￥ prefix, e.g. "199" becomes "￥199".
		total_price.setText("￥" + price);//美容项目价格
	}
	private void initListener() {
		time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens at cal's stored date; Calendar.MONTH is zero-based, which matches what
				// DatePickerDialog expects.
				new DatePickerDialog(getActivity(), listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RequestParams par = new RequestParams();
				// The item id comes from the comboId extra, the count is fixed at 1, and sellerNo
				// is whatever text is in the salesman field, empty included.
				par.addBodyParameter("objectId", getActivity().getIntent().getStringExtra("comboId"));
				par.addBodyParameter("objectCount", "1");
				par.addBodyParameter("sellerNo", salesman_num.getText().toString());
				loadData(ASYNC_CREAT_ORDER, HttpRequest.HttpMethod.POST, "https://api.shop.example/mobile/order", par, true, false);
			}
		});
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until the recommender response has arrived, friend is still the initial empty
				// list, so an early click also shows this toast.
				if(friend.isEmpty()){
					showToast("对不起,没有历史推荐人哦");
				}else{
					// The dialog is shown before its window content is replaced, so the custom
					// list layout is set on a live window.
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
							// The position indexes the friend list backing the adapter; the chosen
							// friend's phone is copied into the salesman field.
							salesman_num.setText(friend.get(position).getFriendPhone());
							builder.dismiss();
						}
					});
				}
				
			}
		});
	}
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask task, CommonRespInfo respInfo) {
		// An order leads to the confirm screen only when commonHandleHttpError accepts the
		// response and respCode is "1"; other codes do nothing here.
		if(async_tag == ASYNC_CREAT_ORDER){
			if (commonHandleHttpError(task, respInfo)) {
				if (respInfo.respCode.equals("1")) {
					order = JSON.parseObject(respInfo.data, PayOrderModel.class);
					Intent intent = new Intent(getActivity(),FragmentContainerActivity.class);
					intent.putExtra("FRAGMENT_CLASS_NAME",
							PayConfirmFragment.class.getName());
					intent.putExtra("orderId", order.getOrderId());
					// Tells the confirm screen this order came from the combo form; the
					// free-delivery form sends "2".
					intent.putExtra("async", "1");
					// Started for a result so that onActivityResult can close this screen when the
					// confirm screen reports back.
					startActivityForResult(intent, 0);
				} 
			}
		}else if(async_tag == GET_MY_RECOMMEND_LIST){
			if (commonHandleHttpError(task, respInfo)) {
				if (respInfo.respCode.equals("1")) {
					page = JSON.parseObject(respInfo.data, PageModel.class);
					friend = JSON.parseArray(page.getList(), FriendModel.class);
				}
			}
		}
		
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked; 1002 from the confirm screen finishes this activity
		// too, so back does not return to the form.
		if(resultCode == 1002){
			getActivity().finish();
		}
	}
	private void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.title.setText("支付方式");
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}
	private DatePickerDialog.OnDateSetListener listener=new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The listener writes the picked date into cal before refreshing the label, so the
			// next picker opens on that date.
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateDate();
		}
	};
	// 更新日期显示
	private void updateDate() {
		// The zero-based month stored in cal is formatted as a two-digit 1-based month, e.g.
		// monthOfYear 0 gives "01".
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		to_time.setText(df.format(cal.getTime()));
	}
}
