/*
 * Shows a paged list of nearby activities and lets the user narrow it with a filter popup opened
 * from the title bar. onCreateView requests the first page through onLoadMore and, separately, the
 * list of payment types; both replies arrive in userDoInUI, told apart by the async tag. Pages are
 * appended to mAct, which the adapter shares, and mPageModule holds the last page so the next
 * request can ask for the following one. Submitting the filter copies the checked radio buttons
 * into the string filter fields, empties mAct, sets mPageModule to null and loads page one again,
 * so getRequestParams always reads the latest filter state.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.adapters.ActListAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.ActModelNew;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.PayTypeModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.ScreenSizeUtils;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 发现-活动列表
 */

public class FindActListFragmentNew extends BaseListFragment implements XListView.IXListViewListener {
	public static final String TAG_INTENT_STORE_TYPE = "STORE_TYPE";



	private TitleBarViewControllerNew titleBarViewController;
	private PopupWindow filterPopupWindow;

	@ViewInject(android.R.id.list)
	private com.brabevia.mimi.widget.XListView xListView;
	private ActListAdapter actAdapter;
	private RequestParams mRequestParams;
	/**
	 * Last page returned by the server; null makes the next request ask for page 1, which is how a
	 * filter submit restarts paging.
	 */
	private PageModel mPageModule;
	private String actType;// 活动类型
	/**
	 * An empty value keeps the matching parameter out of the request; after the first filter
	 * submit the require, people and time fields always hold a code, so they are sent from then
	 * on.
	 */
	private String actRequire = "";// 女士带伴..
	private String peopleNum = "";// 限制人数
	private String payType = "";// 在线支付
	private String storeId = "";
	private String startTime = ""; // 1-今天,2-明天,3-周末

	/**
	 * Backing list shared with actAdapter; it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<ActModelNew> mAct = new ArrayList<ActModelNew>();
	/**
	 * Payment types from actPayType; the title bar button builds radio buttons from it only when
	 * it is non-empty.
	 */
	private ArrayList<PayTypeModel> mPay = new ArrayList<PayTypeModel>();
	private Boolean isClear = false;

	private static final int ASYNC_GET_ACT_LIST = 0;
	private static final int ASYNC_NUM_GET_ACT_PAYTYPE = 1;

	@ViewInject(R.id.title_bar)
	private View titleBarView;



	private RadioGroup rg_act_type, rg_act_require, rg_start_time, rg_part_number, rg_pay_way;

	private Button btn_submit_filter;// 提交筛选活动

	// 加载失败页面
	@ViewInject(R.id.loadfailed)
	private LinearLayout loadfailed;
	@ViewInject(R.id.loadfailed_msg)
	private TextView loadfailed_msg;
	/**
	 * Passed to loadData so a loading dialog shows only until the first page parses; userDoInUI
	 * then turns it off for later pages and filter reloads.
	 */
	private boolean isShowDialog = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_list, null);
		ViewUtils.inject(this, view);

		initFilterPopupWindow(inflater);
		initTitleBar();

		// Both pull gestures start off; pull-load is switched on only after a reply reports a next
		// page.
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);

		// 加载列表数据
		actAdapter = new ActListAdapter(getActivity(), mAct);
		setListAdapter(actAdapter);

		// Requests page 1, since mPageModule is still null here.
		onLoadMore();

		// 加载Pay数据
		loadData(ASYNC_NUM_GET_ACT_PAYTYPE, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/act/actPayType", null,
				false, true);

		return view;
	}

	private void initFilterPopupWindow(LayoutInflater inflater) {
		// 初始化弹出筛选数据
		final View popupView = inflater.inflate(R.layout.act_filter_new, null);
		rg_act_type = (RadioGroup) popupView.findViewById(R.id.rg_act_type); // 活动类型
		rg_act_require = (RadioGroup) popupView.findViewById(R.id.rg_act_require);// 活动需求
		rg_start_time = (RadioGroup) popupView.findViewById(R.id.rg_start_time);// 开始时间
		rg_part_number = (RadioGroup) popupView.findViewById(R.id.rg_part_number);// 参与人数
		rg_pay_way = (RadioGroup) popupView.findViewById(R.id.rg_pay_way);// 支付方式
		btn_submit_filter = (Button) popupView.findViewById(R.id.btn_submit_filter);// 提交筛选活动
		// 只显示本页读取的筛选项：另一个活动类型行和固定的支付按钮不用，支付方式由actPayType加入
		popupView.findViewById(R.id.rg_act_type_new).setVisibility(View.GONE);
		rg_pay_way.removeViews(1, 3);

		// Focusable full-screen popup with a white background; the submit handler dismisses it
		// before reading the selections.
		this.filterPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);

		this.filterPopupWindow.setTouchable(true);
		this.filterPopupWindow.setOutsideTouchable(false);
		this.filterPopupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.color.white));

		// 提交筛选按钮
		btn_submit_filter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏弹出框
				filterPopupWindow.dismiss();

				// 取活动类型的单选按钮值
				int type = rg_act_type.getCheckedRadioButtonId();
				// With no matching id the default branch assigns nothing, so actType keeps its
				// previous value, which starts as null.
				switch (type) {
				case R.id.rb_shop:
					FindActListFragmentNew.this.actType = "1";
					break;
				case R.id.rb_person:
					FindActListFragmentNew.this.actType = "2";
					break;
				default:

					break;
				}

				// 取活动需求的单选按钮值
				int requireType = rg_act_require.getCheckedRadioButtonId();
				// Unmatched ids, including no selection (-1), fall back to code 1, the same as
				// rb_null.
				switch (requireType) {
				case R.id.rb_null:
					FindActListFragmentNew.this.actRequire = "1";
					break;
				case R.id.rb_women:
					FindActListFragmentNew.this.actRequire = "2";
					break;
				case R.id.rb_man:
					FindActListFragmentNew.this.actRequire = "3";
					break;
				case R.id.rb_alone:
					FindActListFragmentNew.this.actRequire = "4";
					break;
				default:
					FindActListFragmentNew.this.actRequire = "1";
					break;
				}

				// 取参与人员数的单选按钮值
				int actNumber = rg_part_number.getCheckedRadioButtonId();
				// Unknown or unchecked ids give 0, the same code as rb_part_number_null; the start
				// time switch below follows the same rule.
				switch (actNumber) {
				case R.id.rb_ten:
					FindActListFragmentNew.this.peopleNum = "10";
					break;
				case R.id.rb_twenty:
					FindActListFragmentNew.this.peopleNum = "20";
					break;
				case R.id.rb_thirty:
					FindActListFragmentNew.this.peopleNum = "30";
					break;
				case R.id.rb_part_number_null:
					FindActListFragmentNew.this.peopleNum = "0";
					break;
				default:
					FindActListFragmentNew.this.peopleNum = "0";
					break;
				}

				// 取活动开始时间的单选按钮值
				int startTimeId = rg_start_time.getCheckedRadioButtonId();
				switch (startTimeId) {
				case R.id.rb_start_time_null:
					FindActListFragmentNew.this.startTime = "0";
					break;
				case R.id.rb_start_time_today:
					FindActListFragmentNew.this.startTime = "1";
					break;
				case R.id.rb_start_time_tomorrow:
					FindActListFragmentNew.this.startTime = "2";
					break;
				case R.id.rb_start_time_weekend:
					FindActListFragmentNew.this.startTime = "3";
					break;
				default:
					FindActListFragmentNew.this.startTime = "0";
					break;

				}
				
				// 付费方式（支付方式尚未加载时保持原值）
				if (selectedPayType != null) {
					FindActListFragmentNew.this.payType = selectedPayType.getId();
				}

				// 重新请求数据
				mAct.clear();
				actAdapter.notifyDataSetChanged();
				mPageModule = null;
				onLoadMore();
			}
		});

	}

	/** 标题栏初始化 */
	public void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		titleBarViewController.title.setText("附近活动");
		titleBarViewController.title.setVisibility(View.VISIBLE);

		// 绑定弹出筛选列表
		titleBarViewController.popup_btn1.setVisibility(View.VISIBLE);
		titleBarViewController.popup_btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With pay types loaded, the buttons are built once; selectedPayType doubles as
				// the built flag, so later taps reuse them. The 不限 entry with id 0 becomes the
				// selection without being checked, so a submit sends payType 0 until another
				// button is checked.
				if (mPay != null && mPay.size() != 0) {
					// 首次弹出时生成支付方式单选按钮
					if ( selectedPayType == null ) {
						LayoutInflater inflate = LayoutInflater.from(getActivity());
						RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(0, ScreenSizeUtils.dip2px(getActivity(), 30), 1);
						selectedPayType = new PayTypeModel();
						selectedPayType.setId("0");
						selectedPayType.setTypeName("不限");
						RadioButton rbAll = (RadioButton) inflate.inflate(R.layout.act_pay_type, null);
						rbAll.setText("不限");
						rbAll.setTag(selectedPayType);
						rbAll.setOnCheckedChangeListener(listenerPayType);
						rg_pay_way.addView(rbAll,layoutParams);
						
						for ( PayTypeModel pm : mPay ) {
							RadioButton rb = (RadioButton) inflate.inflate(R.layout.act_pay_type, null);
							rb.setText(pm.getTypeName());
							rb.setTag(pm);
							rb.setOnCheckedChangeListener(listenerPayType);
							rg_pay_way.addView(rb,layoutParams);
						}
					}
				} else {
					// Without pay types it requests them again, yet the popup below still opens,
					// with no generated pay buttons.
					showToast("正在获取筛选信息，请稍后重试...");
					loadData(ASYNC_NUM_GET_ACT_PAYTYPE, HttpRequest.HttpMethod.POST,
							"http://demo.app.example/mobile/act/actPayType", null, false, true);
				}
				
				filterPopupWindow.showAsDropDown(titleBarView);
			}
		});

	}
	
	

	





	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		try {
			Intent intent = new Intent(getActivity(), FragmentContainerActivity.class);
			intent.putExtra("FRAGMENT_CLASS_NAME", ActDetailFragmentNew.class.getName());
			// Subtracts one, so list position 1 reads mAct index 0; any exception, such as an
			// index out of range, is swallowed and the tap does nothing.
			intent.putExtra("id", mAct.get(position - 1).getActId());
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
		switch (async_tag) {
		case ASYNC_GET_ACT_LIST:
			// Data is parsed only when commonHandleHttpError returns true; otherwise the failure
			// view appears only if nothing is listed yet, so loaded items stay visible.
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				try {
					mPageModule = JSON.parseObject(commonRespInfo.data, PageModel.class);
					List<ActModelNew> actList = JSON.parseArray(mPageModule.getList(), ActModelNew.class);
					// The first parsed reply turns the loading dialog off for every later request.
					isShowDialog = false;
					if (isClear) {
						mAct.clear();
						isClear = false;
					}
					mAct.addAll(actList);
					actAdapter.notifyDataSetChanged();
					// An empty list after appending means nothing matched the current filter,
					// shown as no data rather than as a failure.
					if (mAct.size() == 0) {
						xListView.setVisibility(View.GONE);
						loadfailed.setVisibility(View.VISIBLE);
						loadfailed_msg.setText(R.string.no_data);
						loadfailed_msg.setVisibility(View.VISIBLE);
					} else {
						xListView.setVisibility(View.VISIBLE);
						loadfailed.setVisibility(View.GONE);
						loadfailed_msg.setVisibility(View.GONE);
					}
					// Pull-load follows the server's page flag, so the last page stops further
					// onLoadMore calls from the list.
					if (mPageModule.hasNextPage()) {
						xListView.setPullLoadEnable(true);
					} else {
						xListView.setPullLoadEnable(false);
					}
				} catch (Exception e) {
					// A parse failure keeps already shown items and only reports failure when the
					// list is empty.
					if (mAct.size() == 0) {
						xListView.setVisibility(View.GONE);
						loadfailed.setVisibility(View.VISIBLE);
						loadfailed_msg.setText(R.string.loadfailed);
						loadfailed_msg.setVisibility(View.VISIBLE);
					}
				}
			} else {
				if (mAct.size() == 0) {
					xListView.setVisibility(View.GONE);
					loadfailed.setVisibility(View.VISIBLE);
					loadfailed_msg.setText(R.string.loadfailed);
					loadfailed_msg.setVisibility(View.VISIBLE);
				}
			}
			break;
		case ASYNC_NUM_GET_ACT_PAYTYPE:
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				Type token = new TypeToken<List<PayTypeModel>>() {
				}.getType();
				// Replaces rather than appends, so a retry from the title bar does not duplicate
				// the types.
				List<PayTypeModel> payTypes = MiMiApplication.getGlobalGson().fromJson(commonRespInfo.data, token);
				mPay.clear();
				mPay.addAll(payTypes);
			}
			break;

		}
	}

	/**
	 * Left empty; pull refresh is disabled in onCreateView.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Hides any earlier failure message before each request; userDoInUI shows it again if the
		// request fails while the list is empty.
		loadfailed.setVisibility(View.GONE);
		mRequestParams = getRequestParams();
		loadData(ASYNC_GET_ACT_LIST, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/act/actList", mRequestParams,
				isShowDialog, true);
	}

	/**
	 * actType, location, order 21 and page are always added; the other filters are added only when
	 * non-empty.
	 */
	private RequestParams getRequestParams() {
		RequestParams requestParams = new RequestParams();
		// 活动类型
		requestParams.addBodyParameter("actType", actType);
		requestParams.addBodyParameter("lat", MiMiApplication.getInstance().getLocalLat());
		requestParams.addBodyParameter("lng", MiMiApplication.getInstance().getLocalLng());
		requestParams.addBodyParameter("order", "21");
		// 活动需求
		if (!"".equals(actRequire)) {
			requestParams.addBodyParameter("actRequire", actRequire);
		}

		// 活动开始时间
		if (!"".equals(startTime)) {
			requestParams.addBodyParameter("startTime", startTime);
		}
		// 限制人数
		if (!"".equals(peopleNum)) {
			requestParams.addBodyParameter("peopleNum", peopleNum);
		}
		// 在线支付
		if (!"".equals(payType)) {
			requestParams.addBodyParameter("payType", payType);
		}
		// 门店信息
		if (!"".equals(storeId)) {
			requestParams.addBodyParameter("storeId", storeId);
		}
		// Example: after a reply whose getNextPage returns 3, the next load sends page=3; after a
		// filter submit mPageModule is null and page=1 is sent.
		requestParams.addBodyParameter("page", mPageModule == null ? "1" : mPageModule.getNextPage() + "");
		return requestParams;
	}
	
	/**
	 * Null until the popup first builds pay buttons; its id is copied into payType on submit.
	 */
	private PayTypeModel selectedPayType;
	
	/**
	 * Only the checked side matters: when the RadioGroup unchecks the previous button, that
	 * callback is ignored.
	 */
	CompoundButton.OnCheckedChangeListener listenerPayType = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if ( isChecked ) {
				selectedPayType = (PayTypeModel) buttonView.getTag();
			}
		}
	};

}
