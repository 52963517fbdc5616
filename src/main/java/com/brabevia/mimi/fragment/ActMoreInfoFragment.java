/*
 * Shows one activity's details and lets the viewer enroll, pay and then enroll, or manage an
 * activity they created. onCreateView injects the views, reads the "actInfo" intent extra, sets up
 * the title bar and posts the intent's "id" extra to the activity-info endpoint. userDoInUI routes
 * each response by its async tag: a successful info fetch replaces actInfo and calls setUpView,
 * which fills the widgets and chooses what the action button does. Enrollment always goes through
 * report(), which is reached directly, after a payment result with request code 11, or on resume
 * when the "wx_pay_succ" preference is 1. Every handler reads the shared actInfo field.
 */
package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.ActModelNew;
import com.brabevia.mimi.picbrowser.ImagePagerActivity;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.ScreenSizeUtils;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.DialogLayout;
import com.brabevia.mimi.widget.NoScrollGridView;
import com.brabevia.mimi.widget.NsTextView;
import com.brabevia.mimi.widget.OldCircularImage;

public class ActMoreInfoFragment extends BaseFragment {

	/**
	 * Async tags passed to loadData and compared in userDoInUI, which uses them to tell the info
	 * fetch, enrollment and cancellation responses apart.
	 */
	public static final int ASYNC_NUM_GET_ACT_MORE_INFO = 10001;
	public static final int ASYNC_NUM_GET_ACTIVITIES_ENROLL = 10003;
	private static final int ASYNC_NUM_CANCLE_ACTIVITY = 10004;
	@ViewInject(R.id.topbar)
	private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;
	private ActModelNew actInfo;
	@ViewInject(R.id.rl_creater_info)
	private RelativeLayout creater;
	@ViewInject(R.id.iv_act_creater_head)
	private OldCircularImage creater_head;
	@ViewInject(R.id.tv_act_creater_nickname)
	private TextView creater_nickname;
	@ViewInject(R.id.tv_act_name)
	private TextView actName;
	@ViewInject(R.id.tv_act_introduce)
	private NsTextView actIntroduce;
	@ViewInject(R.id.tv_act_shop)
	private TextView actShop;
	@ViewInject(R.id.tv_act_area)
	private NsTextView actArea;
	@ViewInject(R.id.tv_act_type)
	private TextView actType;
	@ViewInject(R.id.tv_act_join_user)
	private TextView actJoinNum;
	@ViewInject(R.id.tv_act_buy_type)
	private TextView actBuyType;
	@ViewInject(R.id.tv_act_begin_time)
	private TextView actBeginTime;
	@ViewInject(R.id.tv_act_end_time)
	private TextView actEndTime;
	@ViewInject(R.id.tv_act_to_time)
	private TextView actToTime;
	@ViewInject(R.id.gd_act_picture)
	private NoScrollGridView actPicture;
	@ViewInject(R.id.act_tv_apply)
	private Button jion;
	@ViewInject(R.id.scroll)
	private ScrollView scroll;

	/**
	 * Grid width in pixels, computed in setUpView before the adapter is attached; the adapter
	 * splits it into three square cells.
	 */
	private int width;

	/**
	 * The "mimi" preferences; they hold the "wx_pay_succ" flag that onResume checks and report
	 * clears.
	 */
	private SharedPreferences sp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.act_more_info, null);
		ViewUtils.inject(this, view);

		sp = this.getActivity().getSharedPreferences("mimi",
				Context.MODE_PRIVATE);

		// This is only a starting value: a successful info fetch in userDoInUI replaces it.
		actInfo = (ActModelNew) getActivity().getIntent().getSerializableExtra(
				"actInfo");
		initTitleBar();
		loadData();
		return view;
	}

	private void loadData() {
		RequestParams params = new RequestParams();
		// The activity id sent to the server comes from the "id" extra, not from the actInfo
		// extra.
		params.addBodyParameter("actId", getActivity().getIntent()
				.getStringExtra("id"));
		loadData(ASYNC_NUM_GET_ACT_MORE_INFO, HttpRequest.HttpMethod.POST,
				"http://demo.mimi.example/mobile/act/actInfo", params, false,
				true);
	}

	private void initTitleBar() {
		// titleBar
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.goneAllViews();
		titleBarViewController.title.setText("活动信息");
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.back.setVisibility(View.VISIBLE);

		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			BaseFragment.CommonRespInfo commonRespInfo) {

		// Each branch acts only when commonHandleHttpError returns true for the response.
		if (async_tag == ASYNC_NUM_GET_ACT_MORE_INFO) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				// If parsing yields null, no widgets are filled and no listeners are set, so the
				// page keeps its inflated state.
				actInfo = JSON.parseObject(commonRespInfo.data,
						ActModelNew.class);
				if (actInfo != null) {
					scroll.setVisibility(View.VISIBLE);
					setUpView();
					setListener();
				}
			}
		} else if (async_tag == ASYNC_NUM_GET_ACTIVITIES_ENROLL) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				// Marking the activity as joined locally makes setUpView relabel the button "已报名"
				// with a no-op listener, without fetching the info again.
				actInfo.setIsJoin("1");
				setUpView();
				DialogLayout dialog_buy = new DialogLayout(getActivity(),
						R.style.Dialog, 0.9, 0.4);
				// The server's response message is shown in a dialog rather than a toast.
				dialog_buy.setResult(commonRespInfo.respMsg);
				dialog_buy.show();
			}

		} else if (async_tag == ASYNC_NUM_CANCLE_ACTIVITY) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				// After a cancellation the page closes, because the activity it shows is no longer
				// active.
				this.showToast(commonRespInfo.respMsg);
				getActivity().finish();
			}
		}
	}

	private void setListener() {
		// A visitor who is not logged in is sent to login; otherwise the creator's profile opens
		// with the creator's userId passed as "friendId".
		creater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!MiMiApplication.getInstance().isLogin()) {
					Intent intent = FragmentContainerActivity
							.getFragmentContainerActivityIntent(getActivity(),
									LoginFragment.class);
					startActivity(intent);
				} else {
					Intent intent = FragmentContainerActivity
							.getFragmentContainerActivityIntent(getActivity(),
									PersonDetailFragment.class);
					intent.putExtra("friendId", actInfo.getUserId());
					startActivity(intent);
				}
			}
		});
	}

	private void setUpView() {
		BitmapUtils bitmapUtils = MiMiApplication.getGlobalBitmapUtils();
		bitmapUtils.display(creater_head, actInfo.getHeadShot());
		creater_nickname.setText(actInfo.getNickName());
		bitmapUtils.display(creater_head, actInfo.getHeadShot());
		creater_nickname.setText(actInfo.getNickName());
		actName.setText(actInfo.getActName());
		// An empty description falls back to the intent's "actIntro" extra.
		if (actInfo.getActDesc().equals("")) {
			actIntroduce.setText(getActivity().getIntent().getStringExtra(
					"actIntro"));
		} else {
			actIntroduce.setText(actInfo.getActDesc());
		}
		actShop.setText(actInfo.getStoreName());
		actArea.setText(actInfo.getAddress());
		// Type "0" is labelled a shop activity; any other value is labelled personal.
		if (actInfo.getActType().equals("0")) {
			actType.setText("商家活动");
		} else {
			actType.setText("个人活动");
		}
		// For example, a maximum of 20 with 5 registered shows "20人，          已报名5人".
		actJoinNum.setText(actInfo.getMaxRegNumber() + "人，          已报名"
				+ actInfo.getRegNumber() + "人");
		actBuyType.setText(actInfo.getPayTypeStr());
		actBeginTime.setText(actInfo.getStartTime());
		actEndTime.setText(actInfo.getEndTime());
		actToTime.setText(actInfo.getApplyEndTime());

		// set show activity image listener
		if (actInfo.getImages() != null && actInfo.getImages().length > 0) {
			actPicture.setVisibility(View.VISIBLE);
			final String[] imageUrls = new String[actInfo.getImages().length];
			for (int i = 0; i < actInfo.getImages().length; i++) {
				imageUrls[i] = actInfo.getImages()[i];
			}

			WindowManager wm = (WindowManager) getActivity().getSystemService(
					Context.WINDOW_SERVICE);
			int size = wm.getDefaultDisplay().getWidth();
			// Integer arithmetic: on a 1080-pixel-wide screen where 20dp is 60px, width = (1080 -
			// 60) * 3 / 4 = 765, so each cell is (765 - 8) / 3 = 252 pixels square.
			width = (size - ScreenSizeUtils.dip2px(getActivity(), 20)) * 3 / 4;
			actPicture.setAdapter(imageAdapter);
			actPicture.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The full URL array and the tapped position are passed so the pager opens at
					// the tapped image.
					imageBrower(position, imageUrls);
				}

				private void imageBrower(int position, String[] imgUrls) {
					Intent intent = new Intent(getActivity(),
							ImagePagerActivity.class);
					intent.putExtra("images", imgUrls);
					intent.putExtra("image_index", position);
					getActivity().startActivity(intent);
				}

			});
		}

		// The button has three roles: "管理" for the creator, "报名" when isJoin is "0", and "已报名" for
		// anything else.
		boolean isMyCreate = false;
		ActModelNew act = actInfo;

		// With no current user, isMyCreate stays false and the viewer is treated as a non-creator.
		if (MiMiApplication.getInstance().getUser_2() != null) {
			isMyCreate = TextUtils.equals(MiMiApplication.getInstance()
					.getUser_2().getUserId(), act.getUserId());
		}
		if (isMyCreate) {
			jion.setText("管理");
			jion.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					optManager();
				}

			});
		} else if (TextUtils.equals("0", act.getIsJoin())) {
			jion.setText("报名");
			jion.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// When showBtn is 0, the server's showBtnText is shown in a toast and
					// enrollment does not start.
					if (actInfo.getShowBtn() == 0) {
						showToast(actInfo.getShowBtnText());
					} else {
						optBuy();
					}
				}
			});
		} else {
			jion.setText("已报名");
			jion.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	public void acNowtApply() {
	}

	/**
	 * Grid adapter over actInfo's image URLs. Only getView and getCount matter here: getItem
	 * returns null and every item id is 0.
	 */
	private BaseAdapter imageAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv;
			// A new cell is sized once when it is created; a recycled convertView keeps its size
			// and only gets a new image.
			if (convertView == null) {
				iv = new ImageView(getActivity());
				iv.setLayoutParams(new AbsListView.LayoutParams(
						(width - 8) / 3, (width - 8) / 3));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setPadding(0, 0, 0, 1);
			} else {
				iv = (ImageView) convertView;
			}

			MiMiApplication.getGlobalBitmapUtils().display(iv,
					actInfo.getImages()[position]);
			return iv;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return actInfo.getImages().length;
		}
	};

	/**
	 * A user who is not logged in is sent to login. With a non-empty actId, the activity is
	 * treated as free and enrolled at once when it has no product, the productId is "0", or isPay
	 * is 0; otherwise the purchase dialog opens.
	 */
	private void optBuy() {
		if (!MiMiApplication.getInstance().isLogin()) {
			Intent intent = FragmentContainerActivity
					.getFragmentContainerActivityIntent(getActivity(),
							LoginFragment.class);
			startActivity(intent);
		} else if (!TextUtils.isEmpty(actInfo.getActId())) {
			if (TextUtils.isEmpty(actInfo.getProductId()) || //
					TextUtils.equals("0", actInfo.getProductId()) || //
					actInfo.getIsPay() == 0) {
				report();
			} else {

				final DialogLayout dialog_buy = new DialogLayout(
						getActivity(), R.style.Dialog, 0.9, 0.65);
				dialog_buy.setProductValue(actInfo);
				dialog_buy
						.setOkListner(new DialogLayout.OnBtnClickListener() {

							@Override
							public void onBtnClicked() {
								Intent intent = FragmentContainerActivity
										.getFragmentContainerActivityIntent(
												getActivity(),
												PayProductFragement.class);

								intent.putExtra("productId",
										actInfo.getProductId());
								intent.putExtra("storeName",
										actInfo.getStoreName());
								intent.putExtra("productName",
										actInfo.getProductName());
								intent.putExtra("price",
										actInfo.getProductPrice());
								Bundle bundle = new Bundle();
								bundle.putInt("count",
										Integer.parseInt(dialog_buy.getValue()));
								bundle.putInt("fromActivity", 1);
								intent.putExtra("FRAGMENT_ARGUMENTS", bundle);
								// Request code 11 is matched in onActivityResult, which enrolls
								// the user once payment returns RESULT_OK.
								startActivityForResult(intent, 11);

								dialog_buy.dismiss();
							}
						});

				dialog_buy.show();
			}
		}
	}

	private void optManager() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				getActivity());
		String[] items = { "人员管理", "取消活动" };
		dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 opens member management for this activity with IS_MY_ACT set to "true";
				// item 1 posts a cancellation, and its response closes the page.
				switch (which) {
				case 0:
					Intent intent = FragmentContainerActivity
							.getFragmentContainerActivityIntent(getActivity(),
									ActMemberFragment.class);
					intent.putExtra("IS_MY_ACT", "true");
					intent.putExtra("id", actInfo.getActId());
					startActivity(intent);
					break;
				case 1:
					RequestParams paramsCancleActivity = new RequestParams();
					paramsCancleActivity.addBodyParameter("id",
							actInfo.getActId());
					loadData(ASYNC_NUM_CANCLE_ACTIVITY, HttpRequest.HttpMethod.POST,
							"http://demo.mimi.example/mobile/act/cancelAct",
							paramsCancleActivity, true, true);
					break;
				}
			}

		});
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}

	private void report() {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("id", actInfo.getActId());
		// Clearing the payment flag before enrolling keeps onResume from sending the enrollment a
		// second time; commit writes the change synchronously.
		sp.edit().remove("wx_pay_succ").commit();
		loadData(ASYNC_NUM_GET_ACTIVITIES_ENROLL, HttpRequest.HttpMethod.POST,
				"http://demo.mimi.example/mobile/act/enroll",
				requestParams, true, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, and in that case super is not called either.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 11:
				// The payment is done, so isPay is set to 0 before report() sends the enrollment.
				actInfo.setIsPay(0);
				report();
				break;

			default:
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// a successful payment flag left in preferences triggers enrollment
		if (1 == sp.getInt("wx_pay_succ", 0)) {
			// The flow matches a payment that returns through onActivityResult; report() then
			// removes the flag, so the next resume does not enroll again.
			actInfo.setIsPay(0);
			report();
		}
	}
}
