/*
 * Shows one activity's detail screen: a header row inside a paged message list holds the banner,
 * host avatar, name, description, store, start time and enrolled users, and a title-bar button
 * whose label and action depend on who is viewing. onCreateView binds the views and sends three
 * requests (activity detail, enrolled members, first message page). Every response comes back
 * through userDoInUI, which picks a branch by the integer tag that was passed to loadData. The
 * parsed activity, the member list, the message list and the current PageModel are shared fields
 * that later clicks read. Enrolment either posts the enroll request directly or first goes through
 * a payment screen, whose result or a saved preference flag then leads to report().
 */
package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.adapters.ActMsgAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.ActModelNew;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.picbrowser.ImagePagerActivity;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.CustomUtils;
import com.brabevia.mimi.util.HorizontalListView;
import com.brabevia.mimi.util.PhotoUtil;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.DialogLayout;
import com.brabevia.mimi.widget.NsTextView;
import com.brabevia.mimi.widget.OldCircularImage;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the list's callbacks: onLoadMore appends the next message page, and onRefresh has an
 * empty body because pull-to-refresh is turned off in onCreateView.
 */
public class ActDetailFragmentNew extends BaseListFragment implements XListView.IXListViewListener{

	/**
	 * The fields marked ViewInject are filled by ViewUtils.inject from the fragment's root layout.
	 * The plain header fields are looked up by id in onCreateView, because they live in the
	 * separately inflated header layout.
	 */
	private LinearLayout ll_fun;
	private TextView storeName;
	private TextView storeTime;
	private ImageView banner;
	private OldCircularImage picture;
	private RelativeLayout more;
	private TextView actName;
	private NsTextView actDesc;
	private TextView actJoinedNum;
	private ImageView more_joined;
	private HorizontalListView hl_actJoined;//参加活动的人列表
	@ViewInject(R.id.btn_leaveMsg)
	private Button leaveMsg;
	private ImageView iv_no_people ;//没数据的图标
	private ImageView noMsg;//没有数据的图标
	@ViewInject(android.R.id.list)
	private XListView mListView;// 留言列表
	/**
	 * Each tag is passed to loadData and compared in userDoInUI to choose how the response is
	 * handled, so the values must stay distinct. ASYNC_SEND_OK is also the request code for the
	 * leave-message screen.
	 */
	private static final int ASYNC_TAG_GET_JOIN_MEMBER_LIST = 1;// 类别1 获得活动成员 ，带缓存
	public static final int ASYNC_NUM_GET_MSGLIST_NEW = 10000;//获取留言，不带缓存
	public static final int ASYNC_NUM_GET_PERSONALS_ACTIVITIES_DETAIL = 10001;// 获取个人的某活动的详情
	public static final int ASYNC_NUM_GET_MSGLIST = 10002;// 获取留言，带缓存
	public static final int ASYNC_NUM_GET_ACTIVITIES_ENROLL = 10003; // 报名
	private static final int ASYNC_NUM_CANCLE_ACTIVITY = 10004; // 取消活动
	private static final int ASYNC_SEND_OK = 10005;
	/**
	 * Last message page received. While it is null, the next message request asks for page 1;
	 * otherwise it asks for page.getNextPage().
	 */
	private PageModel page;
	private BitmapUtils bitmapUtils;
	/**
	 * Filled from the intent extra "id" in onCreateView, and sent as the "actId" or "id" body
	 * parameter of every request.
	 */
	private String actId="";
	/**
	 * Starts as an empty model and is replaced by the parsed detail response. It is also written
	 * to and read from the saved instance state.
	 */
	private ActModelNew activities = new ActModelNew();
	/**
	 * Members from the enroll-list response are appended here, and the member strip adapter reads
	 * this list for its count and avatars.
	 */
	private List<UserModel> users = new ArrayList<UserModel>();
	/**
	 * msgAdapter is built with this list. Responses only clear it and add to it, never assign a
	 * new list.
	 */
	private List<ActModelNew> msgList = new ArrayList<ActModelNew>();

	public static final String TAG_ARG_ACT_ID = "TAG_ARG_ACT_ID";

	private ActMsgAdapter msgAdapter;
	/**
	 * "mimi" preferences, read in onResume for the payment-success flag.
	 */
	private SharedPreferences sp;
	@ViewInject(R.id.topbar)
	private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putSerializable("activities", activities);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activities_detail_personals_frament_new, null);

		// Must run before mListView is used, because the injection is what assigns that field.
		ViewUtils.inject(this, v);
		//头部信息
		View listView_header = inflater.inflate(R.layout.act_detail_head, null);
		mListView.addHeaderView(listView_header);

		ll_fun = (LinearLayout) listView_header.findViewById(R.id.ll_fun);

		banner = (ImageView) listView_header.findViewById(R.id.iv_banner);
		picture = (OldCircularImage) listView_header.findViewById(R.id.iv_picture);
		more = (RelativeLayout) listView_header.findViewById(R.id.rl_activity_more);
		actName = (TextView) listView_header.findViewById(R.id.tv_act_name);
		actDesc = (NsTextView) listView_header.findViewById(R.id.tv_act_desc);
		storeName = (TextView) listView_header.findViewById(R.id.tv_storename);
		storeTime = (TextView) listView_header.findViewById(R.id.tv_storetime);
		actJoinedNum = (TextView) listView_header.findViewById(R.id.tv_num_Joined);
		hl_actJoined = (HorizontalListView) listView_header.findViewById(R.id.activity_joined_people);
		iv_no_people = (ImageView) listView_header.findViewById(R.id.iv_no_people);
		more_joined = (ImageView) listView_header.findViewById(R.id.iv_joined_people_more);
		noMsg = (ImageView) listView_header.findViewById(R.id.iv_no_msg);

		if (savedInstanceState != null) {
			activities = (ActModelNew) savedInstanceState.getSerializable("activities");
		}
		// Runs after banner has been looked up, since it resizes that view.
		initBanner();
		//设置listview为不可上拉下拉
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);	
		// Must be assigned before the member strip's getView runs, because that method loads
		// avatars through it.
		bitmapUtils = MiMiApplication.getGlobalBitmapUtils();
		msgAdapter = new ActMsgAdapter(getActivity(), msgList);

		//获取titlebar控件
		initTitleBar();
		//获取活动id
		actId = getActivity().getIntent().getStringExtra("id");
		sp = getActivity().getSharedPreferences("mimi", Context.MODE_PRIVATE);

		//加载个人参加的活动的具体信息
		RequestParams actInfoParams = new RequestParams();
		actInfoParams.addBodyParameter("actId", actId);
		loadData(ASYNC_NUM_GET_PERSONALS_ACTIVITIES_DETAIL, HttpRequest.HttpMethod.POST, "http://api.example/mobile/act/actInfo", actInfoParams, false, true);
		//加载活动成员列表
		RequestParams memberParams = new RequestParams();
		memberParams.addBodyParameter("id", actId);
		loadData(ASYNC_TAG_GET_JOIN_MEMBER_LIST, HttpRequest.HttpMethod.POST, "http://api.example/mobile/act/enrollList", memberParams, true, true);
		//加载留言列表
		onLoad();

		return v;
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_NUM_GET_PERSONALS_ACTIVITIES_DETAIL) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				// 保存对象
				activities = JSON.parseObject(commonRespInfo.data, ActModelNew.class);
				// A detail body that parses to null closes the screen instead of leaving empty
				// fields.
				if (activities == null) {
					getActivity().finish();
					return;
				}
				// Listeners are attached only after the detail arrives, so the more, member,
				// leave-message and banner taps do nothing before that.
				addListeners();
				actName.setText(activities.getActName());
				actDesc.setText(activities.getActDesc());
				storeName.setText(activities.getStoreName());
				storeTime.setText(activities.getStartTime());
				// Shows the server's registration count, e.g. 12 gives 报名用户(12人). The member
				// response later replaces this with users.size().
				actJoinedNum.setText("报名用户("+activities.getRegNumber()+"人)");
				
				//设置头像
				if (activities.getHeadShot() != null) {
					// A loaded avatar is given rounded corners; if loading fails, default_head is
					// shown.
					bitmapUtils.display(picture, activities.getHeadShot(),new BitmapLoadCallBack<View>(){

						@Override
						public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
							((ImageView) container).setImageBitmap(PhotoUtil.toRoundCorner(bitmap, MiMiApplication.ROUND_CORNER_PIXELS));
						}

						@Override
						public void onLoadFailed(View container, String uri, Drawable drawable) {
							((ImageView) container).setImageResource(R.drawable.default_head);
						}});
				}
				//设置banner
				if (activities.getActImgKeys() != null && !activities.getActImgKeys().isEmpty()) {
							// Only the first image key is shown as the banner. Tapping the banner
							// opens all of the keys.
							MiMiApplication.getGlobalBannerBitmapUtils().display(banner, activities.getActImgKeys().get(0),new BitmapLoadCallBack<View>(){
		
								@Override
								public void onLoadCompleted(View container, String uri, Bitmap b, BitmapDisplayConfig config, BitmapLoadFrom from) {
									((ImageView) container).setImageBitmap(PhotoUtil.toRoundCorner(b, MiMiApplication.ROUND_CORNER_PIXELS));
								}
		
								@Override
								public void onLoadFailed(View container, String uri, Drawable drawable) {
									((ImageView) container).setImageResource(R.drawable.default_banner);
								}});
				}
				// Runs after parsing because it needs the activity's userId, isJoin and showBtn
				// values.
				updateTitle();
			}else{
				// A failed detail request also closes the screen.
				getActivity().finish();
			}
		// 活动成员列表
		}else if (async_tag == ASYNC_TAG_GET_JOIN_MEMBER_LIST) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				// Members are appended to users. The strip adapter is set only when the list is
				// non-empty, and the label is rewritten from the list size, e.g. 3 members gives
				// 报名用户(3人).
				PageModel memberPage = JSON.parseObject(commonRespInfo.data, PageModel.class);
				List<UserModel> list = JSON.parseArray(memberPage.getList(), UserModel.class);
				users.addAll(list);
				if (users.size() > 0) {
					iv_no_people.setVisibility(View.GONE);
					hl_actJoined.setAdapter(adapter);
					actJoinedNum.setText("报名用户("+users.size()+"人)");
					
					
				} else {
					iv_no_people.setVisibility(View.VISIBLE);
					hl_actJoined.setVisibility(View.GONE);
				}
			}
			else{
				iv_no_people.setVisibility(View.VISIBLE);
				hl_actJoined.setVisibility(View.GONE);
			}
		} else if (async_tag == ASYNC_NUM_GET_MSGLIST) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				// This tag replaces the whole message list with the returned page. It is used for
				// the first load and again after a new message is left.
				page = JSON.parseObject(commonRespInfo.data, PageModel.class);
				List<ActModelNew> list = JSON.parseArray(page.getList(), ActModelNew.class);
				msgList.clear();
				msgList.addAll(list);
				if(msgList.isEmpty()){
					mListView.setVisibility(View.GONE);
				}else{
					noMsg.setVisibility(View.GONE);
				}
				mListView.setAdapter(msgAdapter);
				msgAdapter.notifyDataSetChanged();
				mListView.setVisibility(View.VISIBLE);
				// Load-more follows the server's hasNextPage on every page.
				if (page.hasNextPage()) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}
			}
		} else if (async_tag == ASYNC_NUM_GET_ACTIVITIES_ENROLL) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				// Marks the activity as joined locally, so updateTitle redraws the button without
				// reloading the detail.
				activities.setIsJoin("1");
				updateTitle();
				//弹出报名成功的dialog
				DialogLayout dialog_buy = new DialogLayout(getActivity(), R.style.Dialog, 0.9, 0.4);
				dialog_buy.setResult(commonRespInfo.respMsg);
				dialog_buy.show();
			}
		} else if (async_tag == ASYNC_NUM_CANCLE_ACTIVITY) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				// After a successful cancel, the server's message is shown and the screen closes.
				showToast(commonRespInfo.respMsg);
				getActivity().finish();
			}
		} else if (async_tag == ASYNC_NUM_GET_MSGLIST_NEW) {
			if (!commonHandleHttpError(httpTask, commonRespInfo)) {
				return;
			}
			page = JSON.parseObject(commonRespInfo.data, PageModel.class);
			List<ActModelNew> list = JSON.parseArray(page.getList(), ActModelNew.class);
			// Load-more appends the page instead of clearing the list.
			msgList.addAll(list);
			if(msgList.isEmpty()){
				mListView.setVisibility(View.GONE);
			}else{
				noMsg.setVisibility(View.GONE);
			}
			mListView.setAdapter(msgAdapter);
			msgAdapter.notifyDataSetChanged();
			// The selection index is the count of messages before this page, e.g. 20 earlier
			// messages plus 10 new ones gives 30 - 10 = 20.
			mListView.setSelection(msgList.size() - list.size());
			mListView.setVisibility(View.VISIBLE);
			if (page.hasNextPage()) {
				mListView.setPullLoadEnable(true);
			} else {
				mListView.setPullLoadEnable(false);
			}
		}
	}

	private void updateTitle() {
		// The title button has three states, checked in order: the creator sees 管理, which opens
		// optManager; a user whose isJoin is "0" sees 报名; any other isJoin value, including null,
		// sees 退出.
		boolean isMyCreate = false;
		// With no logged-in user, isMyCreate stays false, so the creator state is skipped.
		if (MiMiApplication.getInstance().getUser_2() != null) {
			isMyCreate = TextUtils.equals(MiMiApplication.getInstance().getUser_2().getUserId(), activities.getUserId());
		}
		if (isMyCreate) {
			titleBarViewController.to_page.setText("管理");
			titleBarViewController.to_page.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					optManager();
				}
			});
		} else if (TextUtils.equals("0", activities.getIsJoin())) {
			titleBarViewController.to_page.setText("报名");
			titleBarViewController.to_page.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When showBtn is 0, enrolment is blocked and the server-provided text is
					// shown instead.
					if (activities.getShowBtn() == 0) {
						showToast(activities.getShowBtnText());
					} else {
						optBuy();//报名和提交订单
					}

				}
			});
		} else {
			titleBarViewController.to_page.setText("退出");
			titleBarViewController.to_page.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
			titleBarViewController.popup_btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
		}
	}
	
	/**
	 * Adapter for the horizontal member strip. Its count is read live from users.
	 */
	private BaseAdapter adapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity_joined_people, null);
			ImageView ivUserAvatar = (ImageView) view.findViewById(R.id.iv_picture);
			// The avatar URL is first passed through CustomUtils.get1b1Img. A loaded image is
			// given rounded corners; a failed load shows default_img.
			bitmapUtils.display(ivUserAvatar, CustomUtils.get1b1Img(users.get(position).getImgUrl()), new BitmapLoadCallBack<View>() {
			
						@Override
						public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
							((ImageView)container).setImageBitmap(PhotoUtil.toRoundCorner(bitmap, MiMiApplication.ROUND_CORNER_PIXELS));
						}
			
						@Override
						public void onLoadFailed(View container, String uri, Drawable drawable) {
							((ImageView)container).setImageResource(R.drawable.default_img);
						}
					});
			
			return view;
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
			return users.size();
		}
	};
	
	/**
	 * Sizes the banner to the full screen width, with height width × BANNER_SCALE truncated to
	 * int. For example, 1080 px with a scale of 0.5 would give 540 px.
	 */
	public void initBanner(){
		ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
		layoutParams.height = (int)(MiMiApplication.getInstance().getScreenWidth() * MiMiApplication.BANNER_SCALE);
		layoutParams.width = MiMiApplication.getInstance().getScreenWidth();
		banner.setLayoutParams(layoutParams);
	}
	
	
	/**
	 * Called on each successful detail response; each call sets new listeners that replace the
	 * earlier ones.
	 */
	private void addListeners() {
		more_joined.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the full member list requires login; otherwise the login screen is
				// opened.
				if (!MiMiApplication.getInstance().isLogin()) {
                    Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), LoginFragment.class);
                    startActivity(intent);
				}else{
					Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), ActMemberFragment.class);
					intent.putExtra("id", actId);
					startActivity(intent);
				}
					
			}
		});
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), ActMoreInfoFragment.class);
				intent.putExtra("actIntro", activities.getActDesc());
				intent.putExtra("id", actId);
				startActivity(intent);
			}
		});
		leaveMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), ActLeaveMsgFragment.class);
				intent.putExtra("kind", "activity");
				intent.putExtra("id", actId);
				// Started for a result with ASYNC_SEND_OK, so onActivityResult can reload the
				// messages when a message is sent.
				startActivityForResult(intent, ASYNC_SEND_OK);
			}
		});
		banner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies every image key into an array and opens the image pager at index 0.
				if (activities.getActImgKeys() != null) {
					String[] urls = new String[activities.getActImgKeys().size()];
					for (int i = 0; i < activities.getActImgKeys().size(); i++) {
						urls[i] = activities.getActImgKeys().get(i);
					}
					imageBrower(0, urls);
				}
			}
		});
	}

	/**
	 * Hides every title-bar view, then shows the title, back button and to_page. The text and
	 * click action of to_page are set later by updateTitle.
	 */
	private void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.goneAllViews();
		titleBarViewController.title.setText("活动详情");
		titleBarViewController.title.setVisibility(View.VISIBLE);

		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		titleBarViewController.to_page.setVisibility(View.VISIBLE);
		titleBarViewController.to_page.setBackgroundResource(R.drawable.activity_join_btn_bg);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onResume() {
		// 微信支付
		super.onResume();
		// A value of 1 under "wx_pay_succ" means a payment finished outside this screen, so the
		// activity is marked paid and enrolment is sent. sp is assigned in onCreateView, which
		// runs before onResume.
		if (1 == sp.getInt("wx_pay_succ", 0)) {
			activities.setIsPay(0);
			report();
		}
	}

	/**
	 * Sends the enroll request, whose success marks the activity joined and shows a result dialog.
	 */
	private void report() {
		RequestParams enrollParams = new RequestParams();
		enrollParams.addBodyParameter("id", actId);
		// The flag is removed before the request, so the next onResume does not enroll again.
		sp.edit().remove("wx_pay_succ").commit();
		loadData(ASYNC_NUM_GET_ACTIVITIES_ENROLL, HttpRequest.HttpMethod.POST, "http://api.example/mobile/act/enroll", enrollParams, true, true);
	}

	
	
	
	@Override
	public void onLoadMore() {
		RequestParams msgListParams = new RequestParams();
		msgListParams.addBodyParameter("actId", actId);
		// Asks for the page after the last one received, or page 1 if none has been received yet.
		msgListParams.addBodyParameter("page", String.valueOf((null == page) ? 1 : page.getNextPage()));
		loadData(ASYNC_NUM_GET_MSGLIST_NEW, HttpRequest.HttpMethod.POST, "http://api.example/mobile/act/MsgList", msgListParams, false, true);
	}
	/**
	 * Uses the same parameters as onLoadMore but a different tag, so its response replaces the
	 * list instead of appending to it.
	 */
	private void onLoad() {
		RequestParams msgListParams = new RequestParams();
		msgListParams.addBodyParameter("actId", actId);
		msgListParams.addBodyParameter("page", String.valueOf((null == page) ? 1 : page.getNextPage()));
		loadData(ASYNC_NUM_GET_MSGLIST, HttpRequest.HttpMethod.POST, "http://api.example/mobile/act/MsgList", msgListParams, true, true);
	}
	private void imageBrower(int position, String[] imgUrls) {
		Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
		intent.putExtra("images", imgUrls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, and only they reach super.onActivityResult.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			// 11 is the request code optBuy uses for the payment screen; a successful payment
			// marks the activity paid and enrols.
			case 11:
				activities.setIsPay(0);//在支付货品时设为已经支付了
				report();
				break;
			case ASYNC_SEND_OK://在评论留言成功之后回到刷新的评论
				// Resetting page makes onLoad fetch page 1 again, so the new message shows up in a
				// fresh list.
				page = null;
				onLoad();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Checks run in order: not logged in opens login; an empty actId does nothing; no product,
	 * product "0" or isPay 0 enrols directly; anything else needs a deposit first.
	 */
	private void optBuy() {
		if (!MiMiApplication.getInstance().isLogin()) {
			//未登录
            Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), LoginFragment.class);
            startActivity(intent);
		} else if (TextUtils.isEmpty(activities.getActId())) {
			//没有活动的id,活动不存在
			return;
		} else if (TextUtils.isEmpty(activities.getProductId()) || TextUtils.equals("0", activities.getProductId())||activities.getIsPay() == 0) {
			//如果活动没有产品或者不需要支付定金，弹出成功对话框
			report();
		} else {
			//有产品的话要先支付定金才能报名成功
			DialogLayout dialog_buy = new DialogLayout(getActivity(), R.style.DialogControl, 0.9, -1);
			// The dialog is filled from the activity's product fields, and its OK button leads to
			// the payment screen.
			dialog_buy.setProductValue(activities);
			dialog_buy.setOkListner(new DialogLayout.OnBtnClickListener() {

				@Override
				public void onBtnClicked() {
					Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), PayProductFragement.class);
					intent.putExtra("productId", activities.getProductId());
					intent.putExtra("storeName", activities.getStoreName());
					intent.putExtra("productName", activities.getProductName());
					intent.putExtra("price", activities.getProductPrice());
					Bundle args = new Bundle();
					// The quantity entered in the dialog becomes the count argument, and the
					// seller number is the activity creator's userId.
					args.putInt("count", Integer.parseInt(dialog_buy.getValue()));
					args.putInt("fromActivity", 1);
					args.putString("sellerNo", activities.getUserId());
					intent.putExtra("FRAGMENT_ARGUMENTS", args);
					// Request code 11 is matched in onActivityResult to finish enrolment after
					// payment.
					startActivityForResult(intent, 11);
					dialog_buy.dismiss();
				}
			});
			dialog_buy.show();
		}
	}

	/**
	 * Offers two creator actions. Item 0 opens member management with IS_MY_ACT set to "true".
	 * Item 1 posts the cancel request, whose success response closes the screen.
	 */
	private void optManager() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		String[] items = new String[] { "人员管理", "取消活动" };

		dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
				//报名用户
					Intent intentMembers = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), ActMemberFragment.class);
					intentMembers.putExtra("IS_MY_ACT", "true");
					intentMembers.putExtra("id", actId);
					startActivity(intentMembers);
					break;
				case 1:
					RequestParams paramsCancleActivity = new RequestParams();
					paramsCancleActivity.addBodyParameter("id", actId);
					loadData(ASYNC_NUM_CANCLE_ACTIVITY, HttpRequest.HttpMethod.POST, "http://api.example/mobile/act/cancelAct", paramsCancleActivity, true, true);
					break;

				default:
					break;
				}
			}
		});

		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}
}
