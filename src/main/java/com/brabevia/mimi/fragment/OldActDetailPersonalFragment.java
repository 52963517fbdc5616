/*
 * Shows one activity's details in a list header, with a paged list of guest messages below it. It
 * also lets a logged-in user join the activity or leave a message, and lets the creator manage
 * members or cancel the activity. onCreate builds the message adapter. onCreateView wires the
 * views, reads the activity id from the intent, and sends the detail request and the first
 * message-page request. Every response returns to userDoInUI, which picks its branch by async tag.
 * The page, maxPage, loadFinish and userGuestList state is shared by userDoInUI, the scroll
 * listener and onLoadGuest, so that only one next-page request is in flight at a time.
 */
package com.brabevia.mimi.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.ActModel;
import com.brabevia.mimi.model.OldPageModel;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.CustomUtils;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OldActDetailPersonalFragment extends BaseListFragment implements OnClickListener {
	
	@ViewInject(android.R.id.list)
	private ListView mListView;
	@ViewInject(R.id.tv_join_person_act)
	private TextView tv_join_person_act;//是否参加
	private BaseAdapter msgAdapter;
	@ViewInject(R.id.topbar)
	private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;
	/**
	 * Starts as an empty model and is replaced when the detail response arrives; the share and
	 * send-message handlers read from whichever model is current.
	 */
	private ActModel activities = new ActModel();
	/**
	 * Holds the most recent message-list page; onLoadGuest asks for its next page and the scroll
	 * listener compares its current page with maxPage.
	 */
	private OldPageModel page = new OldPageModel();
	/**
	 * Message rows, kept as UserModel with the text in content; each page is appended and the
	 * user's own new message is inserted at index 0.
	 */
	private List<UserModel> userGuestList = new ArrayList<UserModel>();
	
	private BitmapUtils bitmapUtils = MiMiApplication.getGlobalBitmapUtils();
	
	public static final String TAG_ARG_ACT_ID = "TAG_ARG_ACT_ID";
	public static final int ASYNC_NUM_GET_ACTIVITIES_DETAIL_PERSONALS_ADS = 10001; //活动详情（参与者）
	public static final int ASYNC_NUM_GET_ACTIVITIES_ENROLL = 10002;//是否参与活动
	public static final int ASYNC_NUM_GET_COLLECT_BTN = 10003; //收藏按钮
	public static final int ASYNC_NUM_GET_MSGLIST = 10004; //留言列表
	public static final int ASYNC_NUM_GET_LEAVEMSG = 10005;//留言
	private static final int ASYNC_NUM_CANCLE_ACTIVITY = 10006;//取消活动
	
	RequestParams params = new RequestParams();
	private String actId = "";
	@ViewInject(R.id.ll_guest_activity)
	private LinearLayout ll_guest_activity;
	@ViewInject(R.id.ll_join_activity)
	private LinearLayout ll_join_activity;
	private ImageView iv_user_img;
	private TextView tv_act_name;
	private TextView tv_user_name;
	private TextView tv_act_number;
	private TextView tv_act_address;
	private TextView tv_act_store;
	private TextView tv_act_require;
	private TextView tv_act_begin_time;
	private TextView tv_act_end_time;
	private TextView tv_act_time;
	private TextView tv_act_content;
	private LinearLayout ll_member;
	private TextView tv_act_member;
	@ViewInject(R.id.ll_bottom)
	private View ll_bottom;//底部布局
	private int allDataCount;// 所有数据的总数
	private int number;// 每页展示多少条数据
	/**
	 * Ceiling of allDataCount divided by number, recomputed on every message-list response.
	 */
	private int maxPage;// 最大页数
	private ProgressBar pb_list_footer_progressbar;
	private TextView tv_list_footer_text;
	private View footer;
	/**
	 * False while a next-page request is in flight, so repeated scroll callbacks at the list end
	 * don't issue duplicates; every message-list response sets it back to true, success or not.
	 */
	private boolean loadFinish = true;
	@ViewInject(R.id.ll_bottom_leave_word)
	private View ll_bottom_leave_word;//留言框布局
	@ViewInject(R.id.chat_textditor_eet_editer)
	private EditText chat_textditor_eet_editer;//留言框
	@ViewInject(R.id.btn_send_msg)
	private Button btn_send_msg;//发送留言按钮
	@ViewInject(R.id.ll_bottom_btn)
	private LinearLayout ll_bottom_btn;//底部按钮布局
	InputMethodManager imm;
	private MiMiApplication mimiApplication;
	private UserModel presentUser;
	private ListPopupWindow mManagePopupWindow;
	private BaseAdapter mManageAdapter;
	/**
	 * The order matters: onItemClick treats position 0 as member management and position 1 as
	 * cancel.
	 */
	private String[] mManageItem=new String[]{"人员管理","取消活动"};
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.old_act_detail_personals_frament, null);
		ViewUtils.inject(this, view);
		footer = getLayoutInflater(savedInstanceState).inflate(R.layout.old_list_footer, null);
		pb_list_footer_progressbar = (ProgressBar) footer.findViewById(R.id.pb_list_footer_progressbar);
		tv_list_footer_text = (TextView) footer.findViewById(R.id.tv_list_footer_text);
		View listHeader = inflater.inflate(R.layout.old_act_detail_personal_header, null);
		// The header is added before the adapter is set, which older ListView versions require.
		mListView.addHeaderView(listHeader);
		
		iv_user_img = (ImageView) listHeader.findViewById(R.id.iv_user_avatar);
		tv_act_name = (TextView) listHeader.findViewById(R.id.tv_activities_name);
		tv_act_number = (TextView) listHeader.findViewById(R.id.tv_activities_number);
		tv_act_address = (TextView) listHeader.findViewById(R.id.tv_activities_address);
		tv_act_store = (TextView) listHeader.findViewById(R.id.tv_activities_store);
		tv_act_require = (TextView) listHeader.findViewById(R.id.tv_activities_require);
		tv_act_begin_time = (TextView) listHeader.findViewById(R.id.tv_activities_begin_time);
		tv_act_end_time = (TextView) listHeader.findViewById(R.id.tv_activities_end_time);
		tv_act_time = (TextView) listHeader.findViewById(R.id.tv_time);
		tv_act_content = (TextView) listHeader.findViewById(R.id.tv_content);
		tv_act_member = (TextView) listHeader.findViewById(R.id.tv_act_member);
		tv_user_name = (TextView) listHeader.findViewById(R.id.tv_user_name);
		
		ll_member = (LinearLayout) listHeader.findViewById(R.id.ll_member_container);
		
		mListView.setOnScrollListener(new CustomScrollListener());
		// msgAdapter is already built because onCreate runs before onCreateView.
		mListView.setAdapter(msgAdapter);
		mimiApplication = MiMiApplication.getInstance();
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Requires the hosting activity's intent to carry extras; getExtras() returns null
		// otherwise and this line throws.
		actId = getActivity().getIntent().getExtras().getString(TAG_ARG_ACT_ID);
		// Must run before initTitleBar, because the creator's manage button shows
		// mManagePopupWindow.
		initSortTypePopupWindow();
		initTitleBar();
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("id", actId);
		loadData(ASYNC_NUM_GET_ACTIVITIES_DETAIL_PERSONALS_ADS, HttpMethod.POST,"http://demo.server.example/mobile/act/personalActInfo", requestParams,
				true, true);
		// Requests the first message page; the detail and message responses may arrive in either
		// order.
		onLoadGuest();
		ll_member.setOnClickListener(this);
		ll_join_activity.setOnClickListener(this);
		ll_guest_activity.setOnClickListener(this);
		btn_send_msg.setOnClickListener(this);
		chat_textditor_eet_editer.setOnFocusChangeListener(new OnFocusChangeListener() {  
		    @Override  
		    public void onFocusChange(View v, boolean hasFocus) {  
		        // Losing focus collapses the input bar, brings back the bottom buttons and hides
		        // the keyboard.
		        if(!hasFocus){  
		        	ll_bottom_leave_word.setVisibility(View.GONE);
		        	ll_bottom_btn.setVisibility(View.VISIBLE);
		        	imm.hideSoftInputFromWindow(
		        			chat_textditor_eet_editer.getWindowToken(), 0);
		        }  
		    }  
		});  
		mListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ll_bottom_leave_word.setVisibility(View.GONE);
	        	ll_bottom_btn.setVisibility(View.VISIBLE);
				// Returning false lets the list still handle the touch for scrolling and clicks.
				return false;
			}
		});
		return view;
	}
	
	private void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.title.setText("活动详情");
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// Starts invisible for everyone; for the creator, the detail response makes it visible.
		titleBarViewController.to_page.setVisibility(View.INVISIBLE);
		titleBarViewController.to_page.setBackgroundResource(R.drawable.btn_share);
		titleBarViewController.to_page.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String imgUrl;
				// A null image URL falls back to a default placeholder image so the share call
				// always gets an image.
				if(activities.getImgUrl()==null){
					imgUrl = "http://demo.server.example/images/img_no.jpg";
				}else{
					imgUrl = activities.getImgUrl();
				}
				CustomUtils.toShare(false,null,activities.getActName(),activities.getShareLink(),activities.getActDesc(),imgUrl ,getActivity());
			}
		});
		String isMyCreate = getActivity().getIntent().getStringExtra("isMyCreate");
		// A constant-first comparison, so a missing extra (null) counts as not being the creator.
		if("true".equals(isMyCreate)){
			titleBarViewController.to_page.setText("管理");
			titleBarViewController.to_page.setTextColor(0xffffffff);
			titleBarViewController.to_page.setVisibility(View.INVISIBLE);
			// Replaces the share listener set above, so for the creator this button opens the
			// manage menu.
			titleBarViewController.to_page.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					mManagePopupWindow.show();
				}
			});
		}else{
			titleBarViewController.to_page.setVisibility(View.GONE);
		}
	}
	
	private void initSortTypePopupWindow() {
		mManagePopupWindow = new ListPopupWindow(getActivity());
		mManagePopupWindow.setAnchorView(titleBarView);
		// ListPopupWindow takes these sizes in pixels, so the popup's physical size varies with
		// screen density.
		mManagePopupWindow.setWidth(500);
		mManagePopupWindow.setHeight(600);
		Drawable backgroundDrawable = getResources().getDrawable(R.color.white);
		mManagePopupWindow.setBackgroundDrawable(backgroundDrawable);
		mManagePopupWindow.setModal(true);
		mManagePopupWindow.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Dismissed first so the menu closes before a new screen opens or the request
				// starts.
				mManagePopupWindow.dismiss();
				if(position == 0){
					// Opens member management with IS_MY_ACT set, so that screen knows the caller
					// owns the activity.
					Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), ActMemberFragment.class);
					intent.putExtra("IS_MY_ACT", "true");
					intent.putExtra("id", actId);
					startActivity(intent);
				}else if(position == 1){
					RequestParams paramsCancleActivity = new RequestParams();
					paramsCancleActivity.addBodyParameter("id", actId);
					// Cancels the activity on the server; on success the cancel branch of
					// userDoInUI closes this screen.
					loadData(ASYNC_NUM_CANCLE_ACTIVITY, HttpMethod.POST,
							"http://demo.server.example/mobile/act/cancelAct", paramsCancleActivity, true, true);
				}
			}
		});
		// Only getView and getCount carry data; getItem and getItemId return placeholders because
		// the click listener uses only the position.
		mManageAdapter = new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.city_item, null);
				}
				// Expects the city_item layout to contain a TextView with the platform id text1.
				TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
				String str=mManageItem[position];
				tv.setText(str);
				return convertView;
			}
			@Override
			public int getCount() {
				return mManageItem.length;
			}
			@Override
			public Object getItem(int position) {
				return null;
			}
			@Override
			public long getItemId(int position) {
				return 0;
			}
		};
		mManagePopupWindow.setAdapter(mManageAdapter);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Builds a ViewHolder once per inflated row and stores it in the view tag, so recycled
		// rows skip the view lookups.
		msgAdapter = new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (null == convertView) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.act_msg_item, null);
					ViewHolder holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				}
				UserModel user =  userGuestList.get(position);
				ViewHolder holder = (ViewHolder) convertView.getTag();
				// The row shows the sender's avatar, then the nickname, then the message text
				// taken from content.
				bitmapUtils.display(holder.iv_picture, user.getImgUrl());
				holder.tv_activities_store_name.setText(user.getNickname());
				holder.tv_activities_tag.setText(user.getContent());
				return convertView;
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
				return userGuestList == null ? 0: userGuestList.size();
			}
		
			class ViewHolder{
				private View view;
				@ViewInject(R.id.iv_picture)
				private ImageView iv_picture;
				@ViewInject(R.id.tv_user_name)
				private TextView tv_activities_store_name;
				@ViewInject(R.id.tv_send_time)
				private TextView tv_activities_tag;
				
				public ViewHolder(View view){
					this.view= view;
					ViewUtils.inject(this,view);
				}
				
			}
			
		};
	
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,CommonRespInfo commonRespInfo) {
		if (ASYNC_NUM_GET_ACTIVITIES_DETAIL_PERSONALS_ADS == async_tag) {// 活动详情（参与者）
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				// Replaces the whole model, so share and send-message then use the server's
				// values.
				activities = JSON.parseObject(commonRespInfo.data,ActModel.class);
				tv_act_name.setText(activities.getActName());
				tv_act_number.setText("已有 "+activities.getRegNumber()+" 人报名");
				tv_act_require.setText(activities.getRequire());
				tv_act_begin_time.setText(activities.getStartTime());
				tv_act_end_time.setText(activities.getEndTime());
				tv_act_time.setText(activities.getApplyEndTime());
				tv_act_member.setText("报名用户："+"("+activities.getRegNumber()+"人)");
				if(activities.getUser() !=null ){
					tv_user_name.setText(activities.getUser().getNickname());
					// The callback only calls through to super, so the avatar is displayed exactly
					// as with the default callback.
					bitmapUtils.display(iv_user_img, activities.getUser().getImgUrl(), new DefaultBitmapLoadCallBack<ImageView>() 
					{ 
						@Override 
						public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) { 
							super.onLoadCompleted(container, uri, bitmap, config, from); 
						} 
					});
				}
				tv_act_content.setText(activities.getActDesc());
				if(activities.getStore() !=null ){
					tv_act_address.setText(activities.getStore().getAddress());
					tv_act_store.setText(activities.getStore().getStoreName());
				}
				// Everything from here down, including the manage button, the bottom bar and the
				// join-button state, runs only when the server sends a registration list. An empty
				// list still runs it but adds no member views.
				if (activities.getRegList() != null) {
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					// regList is a JSON string; each user becomes one avatar-and-name view
					// appended to ll_member, which is not cleared first.
					List<UserModel> users = JSON.parseArray(activities.getRegList(), UserModel.class);
					for(UserModel reg:users){
						View view = inflater.inflate(R.layout.old_member_item, null);
						ImageView ivUserAvatar = (ImageView) view.findViewById(R.id.iv_user_avatar);
						bitmapUtils.display(ivUserAvatar, reg.getImgUrl());
						TextView tvUserShowName = (TextView) view.findViewById(R.id.tv_user_show_name);
						tvUserShowName.setText(reg.getNickname());
						ll_member.addView(view);
					}
					// The manage button becomes visible only now, after the details have loaded.
					String isMyCreate = getActivity().getIntent().getStringExtra("isMyCreate");
					if("true".equals(isMyCreate)){
						titleBarViewController.to_page.setVisibility(View.VISIBLE);
					}else{
						titleBarViewController.to_page.setVisibility(View.GONE);
					}
					ll_bottom.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.VISIBLE);
					//判断按钮
					String time =activities.getApplyEndTime(); 
				    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
				    Date date = null;
					try {
						if (time != null) {
							date = sdf.parse(time);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}  
				    // A null or unparseable deadline in yyyy-MM-dd HH:mm format becomes
				    // Long.MAX_VALUE, which keeps joining enabled. Subtracting the current time
				    // from that value cannot overflow.
				    long endTime = date == null ? Long.MAX_VALUE : date.getTime();
				    // For example, a deadline one minute in the past gives a difference of about
				    // -60000 ms, so the button reads as closed and is disabled.
				    if(endTime-System.currentTimeMillis()<0){
						tv_join_person_act.setText("报名已截止");
						ll_join_activity.setEnabled(false);
					}else{
						tv_join_person_act.setText("立即参加");
						ll_join_activity.setEnabled(true);
					}
				}
			} else if (commonRespInfo != null) {
				showToast(commonRespInfo.respMsg);
			}
		}else if(ASYNC_NUM_GET_MSGLIST == async_tag){//获取留言列表
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				// Appends this page's messages rather than replacing them, so the list grows page
				// by page.
				page = JSON.parseObject(commonRespInfo.data, OldPageModel.class);
				List<UserModel> list = JSON.parseArray(page.getList(), UserModel.class);
				userGuestList.addAll(list);
				allDataCount = Integer.parseInt(page.getCount());
				number = Integer.parseInt(page.getLimit());
				// For example, a count of 23 and a limit of 10 give 23 % 10 = 3, so maxPage = 2 +
				// 1 = 3. A count of 20 gives exactly 2. A limit of 0 throws ArithmeticException,
				// and non-numeric strings make parseInt throw.
				maxPage = allDataCount % number == 0 ? allDataCount / number
						: allDataCount / number + 1;// 最大页数
				if(Integer.parseInt(page.getCurrentPage())==1){
					// Setting the adapter again with a footer attached makes the list's wrapping
					// adapter support footers, so the scroll listener's later addFooterView calls
					// work on older ListView versions.
					mListView.addFooterView(footer);
					mListView.setAdapter(msgAdapter);  
					mListView.removeFooterView(footer); 
				}
				msgAdapter.notifyDataSetChanged();
				mListView.setVisibility(View.VISIBLE);
				loadFinish = true;
				// Removes the loading footer the scroll listener added for this request.
				if (mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(footer);
				}
				// On the last page the footer comes back, spinner hidden, showing a
				// no-more-messages note, and it stays there.
				if (Integer.parseInt(page.getCurrentPage()) >= maxPage) {
					mListView.addFooterView(footer);
					pb_list_footer_progressbar.setVisibility(View.GONE);
					tv_list_footer_text.setText("暂无更多留言");
				}
			} else {
				// Clearing the flag on failure lets the next scroll to the end retry the same
				// page.
				loadFinish = true;
				if (mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(footer);
				}
				if (commonRespInfo != null) {
					showToast(commonRespInfo.respMsg);
				}
			}
		}else if(ASYNC_NUM_CANCLE_ACTIVITY == async_tag){//取消活动
			if(commonHandleHttpError(httpTask, commonRespInfo)){
				// Only a successful cancel shows the server's message and closes the screen.
				showToast(commonRespInfo.respMsg);
				getActivity().finish();
			}
		}else if(ASYNC_NUM_GET_LEAVEMSG == async_tag){//留言
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				// Only respCode "1" counts as sent. The input bar is then collapsed and cleared,
				// and presentUser, built in onClick from the sent text, is shown at the top
				// without reloading.
				if("1".equals(commonRespInfo.respCode)){
					ll_bottom_leave_word.setVisibility(View.GONE);
					ll_bottom_btn.setVisibility(View.VISIBLE);
					chat_textditor_eet_editer.setText("");
					showToast("留言成功！");
					userGuestList.add(0,presentUser);
					msgAdapter.notifyDataSetChanged();
				}else{
					showToast(commonRespInfo.respMsg);
				}
			}
		}else if(ASYNC_NUM_GET_ACTIVITIES_ENROLL == async_tag){//是否参加该活动
			// Joining only shows the server's message; the button state is not changed here.
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				showToast(commonRespInfo.respMsg);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Leaving a message, joining and viewing members each send a user who is not logged in to
		// the login screen.
		int i = v.getId();
		if (i == R.id.ll_guest_activity) {// 我要留言
			if(!mimiApplication.isLogin()){
				Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), LoginFragment.class);
				startActivity(intent);
			}else{
				ll_bottom_leave_word.setVisibility(View.VISIBLE);
				ll_bottom_btn.setVisibility(View.GONE);
				chat_textditor_eet_editer.requestFocus();
				// The flag value 2 is InputMethodManager.SHOW_FORCED, so the keyboard opens even
				// if the user did not explicitly ask for it.
				imm.showSoftInput(chat_textditor_eet_editer, 2);
			}
		} else if (i == R.id.ll_join_activity) {// 立即参与
			if(!mimiApplication.isLogin()){
				Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), LoginFragment.class);
				startActivity(intent);
			}else{
				RequestParams requestParams = new RequestParams();
				requestParams.addBodyParameter("id", actId);
				requestParams.addBodyParameter("terminal", String.valueOf(1));
				loadData(ASYNC_NUM_GET_ACTIVITIES_ENROLL, HttpMethod.POST,"http://demo.server.example/mobile/act/enroll", requestParams, true,false);
			}
		} else if(i == R.id.ll_member_container){//进入活动参与人页面
			if(!mimiApplication.isLogin()){
				Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), LoginFragment.class);
				startActivity(intent);
			}else{
				Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), ActMemberFragment.class);
				intent.putExtra("id", actId);
				startActivity(intent);
			}
		} else if(i == R.id.btn_send_msg){//发送留言
			String sendWords = chat_textditor_eet_editer.getText().toString();
			// Whitespace-only text is rejected, but the untrimmed text is what gets sent.
			if("".equals(sendWords.trim())){
				showToast("留言不能为空哦！");
			}else{
				RequestParams sendParams = new RequestParams();
				// Uses the id from the loaded detail model rather than actId, so sending needs the
				// detail response to have arrived.
				sendParams.addBodyParameter("id",activities.getId());
				sendParams.addBodyParameter("msg",sendWords);
				loadData(ASYNC_NUM_GET_LEAVEMSG, HttpMethod.POST,"http://demo.server.example/mobile/act/leaveMsg", sendParams, true,true);
				// Builds the local row prepended on success, from the logged-in user's nickname
				// and headshot plus the sent text.
				presentUser = new UserModel();
				presentUser.setNickname(mimiApplication.getUser_2().getNickname());
				presentUser.setContent(sendWords);
				presentUser.setImgUrl(mimiApplication.getUser_2().getHeadShot());
				imm.hideSoftInputFromWindow(
						chat_textditor_eet_editer.getWindowToken(), 0);
			}
		} 
	}
	
	/**
	 * Starts the next page load when the last list item becomes visible.
	 */
	private final class CustomScrollListener implements OnScrollListener {

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
			// Does nothing until a message-list response has given page a count.
			if (page.getCount()!=null) {
				int lastItemId = mListView.getLastVisiblePosition();
				// totalItemCount includes the header and any footer. For example, a header plus 10
				// messages gives 11 items, so a last visible position of 10 matches.
				if ((lastItemId + 1) == totalItemCount) {
					if (Integer.parseInt(page.getCurrentPage()) < maxPage && loadFinish) {
						// The flag is cleared before the request and the loading footer is shown,
						// so later scroll events at the end don't stack requests or footers.
						loadFinish = false;
						mListView.addFooterView(footer);
						pb_list_footer_progressbar.setVisibility(View.VISIBLE);
						tv_list_footer_text.setText("正在加载…");
						onLoadGuest();
					}
				}
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

	}
	public void onLoadGuest() {
		RequestParams msgListParams = new RequestParams();
		msgListParams.addBodyParameter("id", actId);
		// Requests the page after the one last received; the result is appended by the
		// message-list branch of userDoInUI.
		msgListParams.addBodyParameter("page", page == null ? "1" : page.getNextPage());
		loadData(ASYNC_NUM_GET_MSGLIST, HttpMethod.POST,"http://demo.server.example/mobile/act/msgList",msgListParams, false, true);
	}
}
