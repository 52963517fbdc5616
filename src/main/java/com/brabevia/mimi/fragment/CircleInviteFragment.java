/*
 * Lists nearby users page by page with a checkbox on each row, then posts the ticked users' ids to
 * invite them into a group. onCreateView reads the group id from the host activity's intent,
 * builds an adapter over mFriendUsers, resets paging and calls onLoadMore. Each page response
 * arrives in userDoInUI under its request tag; it is parsed into a PageModel, appended to
 * mFriendUsers, and decides whether load-more is enabled. Selection state lives on each UserModel,
 * and the title bar's "完成" button gathers it through getUserIds for the invitation request. The
 * invitation response always closes the activity.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class CircleInviteFragment extends BaseListFragment implements XListView.IXListViewListener , android.view.View.OnClickListener{

	/**
	 * Tag handed to loadData and matched in userDoInUI to route the nearby-user page response.
	 */
	private static final int ASYNC_NUM_NEAR_USER_LIST = 10001;

	private static final int ASYNC_NUM_INVITATION_JOIN_GROUP = 10002;

	@ViewInject(android.R.id.list)
	private XListView mXListView;

	@ViewInject(R.id.view_title_bar_ref)
	private View viewTitleBar;

	private TitleBarViewControllerNew titleBarViewController;

	/**
	 * Users from every loaded page, in arrival order; the adapter, onListItemClick and getUserIds
	 * all read this list.
	 */
	private List<UserModel> mFriendUsers = new ArrayList<UserModel>();

	/**
	 * Last parsed page; null means nothing is loaded yet, so onLoadMore asks for page 1.
	 */
	private PageModel mPageModule;

	private BaseAdapter mAdapter;

	private String groupId;

	/**
	 * Intent extra key under which the host activity carries the group id.
	 */
	public static final String TAG_ARG_CIRCLEID = "TAG_ARG_CIRCLE";

	@Override
	public View onCreateView(LayoutInflater inflater , ViewGroup container ,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.old_x_list , null);
		ViewUtils.inject(this , view);
		initTitleBar();

		// Taken from the activity's intent rather than fragment arguments; it is null if the extra
		// is missing and is then used by both requests.
		groupId = getActivity().getIntent()
				.getStringExtra(TAG_ARG_CIRCLEID);
		Log.i("ID", "groupId==>"+groupId);

		// Both gestures start off; load-more is switched on only after a response reports a next
		// page.
		mXListView.setPullRefreshEnable(false);
		mXListView.setPullLoadEnable(false);
		mXListView.setXListViewListener(this);

		mAdapter = new BaseAdapter() {
			class MemberMessageViewHolder {
				@ViewInject(R.id.iv_avatar)
				public ImageView ivAvatar;

				@ViewInject(R.id.tv_name)
				public TextView tvName;

				@ViewInject(R.id.tv_age)
				public TextView tv_age;

				@ViewInject(R.id.tv_sex)
				public TextView tv_sex;

				@ViewInject(R.id.tv_content)
				public TextView tvContent;

				@ViewInject(R.id.btn_agree_join)
				private Button btnAgreeJoin;

				@ViewInject(R.id.cb_selected)
				public CheckBox cbSelected;

				public UserModel user;

				public View view;

				public MemberMessageViewHolder(View view) {
					this.view = view;
					ViewUtils.inject(this , view);
				}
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

				// A null list counts as zero rows.
				return mFriendUsers == null ? 0 : mFriendUsers.size();
			}

			// Keeps the selection state on the user bound to the checkbox
			private CompoundButton.OnCheckedChangeListener mOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView ,boolean isChecked) {
					// The tag is set in getView before this listener is attached, so it holds the
					// row's current user.
					UserModel user = (UserModel)buttonView.getTag();
					user.setSelectedInListView(isChecked);
				}
			};

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// Inflates and injects a holder only for new rows; recycled rows reuse the holder
				// stored in the view tag.
				if(convertView == null){
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_member_message, null);
					MemberMessageViewHolder  memberMessageViewHolder = new MemberMessageViewHolder(convertView);
					convertView.setTag(memberMessageViewHolder);
				}
				UserModel user = mFriendUsers.get(position);

				MemberMessageViewHolder holder = (MemberMessageViewHolder)convertView.getTag();
				final BitmapUtils bitmapUtils = MiMiApplication.getGlobalBitmapUtils();
				bitmapUtils.display(holder.ivAvatar , user.getImgUrl());
				holder.tvName.setText(user.getNickname());
				holder.tv_sex.setText(user.getSexString());
				holder.tv_age.setText(user.getAge() + "岁");
				holder.tvContent.setText(user.getSignature());
				holder.cbSelected.setVisibility(View.VISIBLE);
				holder.cbSelected.setTag(user);
				// Because tag and listener are set before setChecked, restoring state on a
				// recycled row fires the listener with this row's own user and its current value,
				// so no other user's selection changes.
				holder.cbSelected.setOnCheckedChangeListener(mOnCheckChangeListener);
				if(user.isSelectedInListView()){
					holder.cbSelected.setChecked(true);
				}else{
					holder.cbSelected.setChecked(false);
				}
				return convertView;
			}

		};

		// Clears paging and rows before the first load, so a recreated view requests page 1
		// without duplicating earlier users.
		mPageModule = null;
		mFriendUsers.clear();
		mXListView.setAdapter(mAdapter);
		onLoadMore();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Each time the fragment becomes visible another page is requested from the current
			// mPageModule.
			onLoadMore();
		}
	}

	@Override
	public void onListItemClick(ListView l , View v , int position , long id) {
		Intent intent = FragmentContainerActivity
				.getFragmentContainerActivityIntent(getActivity() ,
						PersonDetailFragment.class);
		// Position 1 maps to mFriendUsers index 0.
		intent.putExtra("friendId" , mFriendUsers
				.get(position - 1).getId());
		startActivity(intent);

	}

	@Override
	public void userDoInUI(int async_tag ,Object result ,HttpTask httpTask ,
			CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_NUM_NEAR_USER_LIST) {
			// Parses only when the shared handler reports success.
			if (commonHandleHttpError(httpTask , commonRespInfo)) {
				try {
					mPageModule = JSON.parseObject(commonRespInfo.data ,
							PageModel.class);
					List<UserModel> users = JSON.parseArray(mPageModule.getList() ,
							UserModel.class);
					mFriendUsers.addAll(users);
					mAdapter.notifyDataSetChanged();
					// Load-more follows the server's hasNextPage, so it switches off after the
					// last page.
					if (mPageModule.hasNextPage()) {
						mXListView.setPullLoadEnable(true);
					} else {
						mXListView.setPullLoadEnable(false);
					}
				} catch (Exception e) {
					// A parse failure leaves already loaded users in place and only shows a toast.
					Log.e("ID", "parse nearUserList failed", e);
					showToast("加载失败");
				}
			}
		}else if(async_tag == ASYNC_NUM_INVITATION_JOIN_GROUP){
			// The activity finishes on both success and failure; only success shows the server
			// message.
			if (commonHandleHttpError(httpTask , commonRespInfo)) {
				showToast(commonRespInfo.respMsg);
				getActivity().finish();
			}else{
				Log.i("ID", "commonRespInfo===>"+commonRespInfo);
				getActivity().finish();
			}
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

		RequestParams requestParams = new RequestParams();
		String url = "http://demo.app.example/mobile/user/nearUserList";
		MiMiApplication miMIApplication = MiMiApplication.getInstance();
		// Example: with no page loaded this sends "1"; otherwise it sends the page's getNextPage
		// value.
		requestParams.addBodyParameter("page" , String.valueOf(mPageModule == null ? 1
				: mPageModule.getNextPage()));
		requestParams.addBodyParameter("lng" , miMIApplication.getLocalLng());
		requestParams.addBodyParameter("lat" , miMIApplication.getLocalLat());
		requestParams.addBodyParameter("appearTime", "-1");//出现时间
		requestParams.addBodyParameter("sex", "-1");//性别
		requestParams.addBodyParameter("age", "-1");//年龄
		requestParams.addBodyParameter("groupId", groupId);
		requestParams.addBodyParameter("kw", "");//输入的内容
		// The fifth argument is true only while the list is still empty, so the first page is
		// requested differently from later pages.
		loadData(ASYNC_NUM_NEAR_USER_LIST , HttpRequest.HttpMethod.POST , url ,
				requestParams , mFriendUsers.size() > 0 ? false : true , true);

	}

	/**
	 * Must run after ViewUtils.inject, because viewTitleBar is filled by injection.
	 */
	public void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(viewTitleBar);
		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.title.setText("邀请新成员");
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		titleBarViewController.to_page.setText("完成");
		titleBarViewController.to_page.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the group id with the "@"-joined ids of every ticked user, including users
				// ticked on earlier pages.
				RequestParams requestParams = new RequestParams();
				requestParams.addBodyParameter("groupId", groupId);
				String userIds = CircleInviteFragment.this.getUserIds();
				Log.i("ID", "userIds==>"+userIds);
				requestParams.addBodyParameter("userIds", userIds);
				loadData(ASYNC_NUM_INVITATION_JOIN_GROUP, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/group/invitationJoinGroup", requestParams, true, false);
			}
		});
		titleBarViewController.to_page.setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View v) {
	}

	// Joins the ids of the selected users with "@"
	public String getUserIds(){
		// Example: ticked users 5 and 9 build "5@9@", then the trailing "@" is cut to give "5@9";
		// with none ticked the result is "".
		StringBuilder ids = new StringBuilder();
		for(UserModel user : mFriendUsers){
			if(user.isSelectedInListView()){
				ids.append(user.getId()).append("@");
			}
		}
		if(ids.toString().contains("@")){
			return ids.substring(0, ids.length()-1);
		}else{
			return "";
		}
	}
}
