/*
 * Shows the members of one circle in a list that loads page by page, with per-row actions that
 * depend on the caller's mode: kicking out members or reviewing join requests in member
 * management, and promoting, demoting, transferring or dissolving in authority management.
 * onCreate builds the adapter, whose view holder wires every row button to one shared listener.
 * That listener stores the tapped member in mOperateUser, then either opens another screen or
 * posts a request through loadData. Answers arrive in userDoInUI, keyed by async tag, or in
 * onActivityResult, and both patch mFriendUsers in place and refresh the adapter instead of
 * reloading. onCreateView must read the arguments before initTitleBar and onLoadMore, because both
 * dereference mCircle.
 */
package com.brabevia.mimi.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.ExitApplication;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.CircleMemberModel;
import com.brabevia.mimi.model.CircleModel;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;
import com.brabevia.mimi.widget.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈成员列表
 * 
 */
public class CircleMemberFragment extends BaseListFragment
		implements IXListViewListener, OnClickListener {
	/**
	 * Tags passed to loadData and matched in userDoInUI to tell which request a response belongs
	 * to, so each value must be distinct.
	 */
	private static final int ASYNC_NUM_GROUP_USER_LIST = 10001;
	private static final int ASYNC_NUM_GROUP_OPERATIONS_KICK_OUT = 10002;
	private static final int ASYNC_NUM_GROUP_USER_SET_MANAGER_SET_AS_MANAGER = 10003;
	private static final int ASYNC_NUM_GROUP_USER_SET_MANAGER_CANCEL_MANAGER = 10004;
	private static final int ASYNC_NUM_GROUP_DISMISS_GROUP = 10005;
	private static final int ASYNC_NUM_GROUP_USER_SET_MANAGER_SET_OWNER = 10006;

	/**
	 * Argument keys read in onCreateView; the from-type value is cast straight to Integer and
	 * unboxed, so the bundle must hold an Integer under that key.
	 */
	public static final String TAG_ARG_CIRCLE = "TAG_ARG_CIRCLE";
	public static final String TAG_ARG_FROM_TYPE = "TAG_ARG_FROM_TYPE";
	/**
	 * Values accepted for FROM_TYPE; with any other value getView takes neither branch and every
	 * row button stays hidden.
	 */
	public static final int FROM_TYPE_MEMBER_MANAGE = 1;
	public static final int FROM_TYPE_AUTHORITY_MANAGE = 2;
	/**
	 * The join-review screen is started with REQUEST_CODE_JOIN_PROCESS and answers with
	 * RESULT_CODE_ARGEE or RESULT_CODE_REFUSE, which onActivityResult handles.
	 */
	public static final int REQUEST_CODE_JOIN_PROCESS = 100;
	public static final int REQUEST_CODE_MANAGER_LIST = 300;
	public static final int RESULT_CODE_ARGEE = 201;
	public static final int RESULT_CODE_REFUSE = 202;

	@ViewInject(android.R.id.list)
	private XListView mXListView;
	@ViewInject(R.id.view_title_bar_ref)
	private View viewTitleBar;
	private TitleBarViewControllerNew titleBarViewController;
	private BaseAdapter mAdapter;

	/**
	 * Rows backing the adapter, with pages appended in arrival order; removals use List.remove, so
	 * they depend on the model's equals.
	 */
	private List<CircleMemberModel> mFriendUsers = new ArrayList<CircleMemberModel>();
	/**
	 * Descriptor of the last loaded page; null means nothing has loaded yet, which makes
	 * onLoadMore ask for page 1.
	 */
	private PageModel mPageModule;
	private CircleModel mCircle;//圈子
	private int FROM_TYPE;//标志（成员管理，权限管理）（点击事件要有区别）

	/**
	 * Member whose row button was tapped last. The confirmation dialog, the network callback and
	 * onActivityResult all act on it later, and a second tap before a response arrives replaces
	 * it.
	 */
	private transient UserModel mOperateUser;// 操作的成员
	/**
	 * Set once onCreateView has issued the first request, so that setUserVisibleHint does not
	 * issue a duplicate.
	 */
	private boolean mFirstPageRequested;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.old_x_list, null);
		ViewUtils.inject(this, view);

		// Precondition: the arguments carry a circle and a from-type, because the title bar and
		// the first request both need them.
		Bundle bundle = this.getArguments();
		mCircle = (CircleModel) bundle.getSerializable(TAG_ARG_CIRCLE);
		FROM_TYPE = (Integer)bundle.getSerializable(TAG_ARG_FROM_TYPE);
		
		initTitleBar();
		setProperties();

		// Both pull gestures start disabled; userDoInUI turns pull-to-load on only when a page
		// reports that a next page exists.
		mXListView.setPullRefreshEnable(false);
		mXListView.setPullLoadEnable(false);
		mXListView.setXListViewListener(this);

		// Resets paging so a recreated view starts again from page 1 instead of appending to rows
		// left from an earlier view.
		mPageModule = null;
		mFriendUsers.clear();
		mFirstPageRequested = true;
		
		// The list is empty at this point, so this first request shows a progress dialog.
		onLoadMore();
		return view;
	}

	private void setProperties() {

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && mCircle != null && !mFirstPageRequested) {
			// Becoming visible fetches only when onCreateView has not already requested the first
			// page.
			onLoadMore();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 创建适配器
		mAdapter = new BaseAdapter() {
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
				return mFriendUsers == null ? 0 : mFriendUsers.size();
			}

			// Caches one row's views. All six action buttons share one listener and carry the
			// row's member as their tag, so the listener knows which member was tapped.
			class MemberMessageViewHolder {
				public View view;
				@ViewInject(R.id.iv_avatar)
				public ImageView ivAvatar;
				@ViewInject(R.id.tv_name)
				public TextView tvName;
				@ViewInject(R.id.tv_content)
				public TextView tvContent;
				@ViewInject(R.id.tv_age)
				public TextView tvAge;
				@ViewInject(R.id.tv_sex)
				public TextView tvSex;
				@ViewInject(R.id.btn_kickout)
				private Button btnKickOut;
				@ViewInject(R.id.btn_agree_join)
				private Button btnAgreeJoin;
				@ViewInject(R.id.btn_set_as_manager)
				private Button btnSetAsManager;
				@ViewInject(R.id.btn_cancle_manager)
				private Button btnCancelManager;
				@ViewInject(R.id.btn_transfer_circle)
				private Button btnTransferCircle;
				@ViewInject(R.id.btn_dissolve_circle)
				private Button btnDissolveCircle;

				public MemberMessageViewHolder(View view) {
					this.view = view;
					ViewUtils.inject(this, view);
				}

				/**
				 * Called on every bind so a recycled row does not keep buttons that were visible
				 * for the member it showed before.
				 */
				public void hideAllButtons() {
					btnAgreeJoin.setVisibility(View.GONE);
					btnKickOut.setVisibility(View.GONE);
					btnSetAsManager.setVisibility(View.GONE);
					btnCancelManager.setVisibility(View.GONE);
					btnTransferCircle.setVisibility(View.GONE);
					btnDissolveCircle.setVisibility(View.GONE);
				}

				public void setOnClickListenerToAllButtons(
						OnClickListener onClickListener) {
					btnAgreeJoin.setOnClickListener(onClickListener);
					btnKickOut.setOnClickListener(onClickListener);
					btnSetAsManager.setOnClickListener(onClickListener);
					btnCancelManager.setOnClickListener(onClickListener);
					btnTransferCircle.setOnClickListener(onClickListener);
					btnDissolveCircle.setOnClickListener(onClickListener);
				}

				public void setAllButtonTag(CircleMemberModel user) {
					btnAgreeJoin.setTag(user);
					btnKickOut.setTag(user);
					btnSetAsManager.setTag(user);
					btnCancelManager.setTag(user);
					btnTransferCircle.setTag(user);
					btnDissolveCircle.setTag(user);
				}

			}

			// Single listener for every action button, dispatching on view id; storing the tag in
			// mOperateUser comes first because every branch and every later callback reads it.
			private OnClickListener mKickoutUserOnClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					int viewId = v.getId();
					mOperateUser = (UserModel) v.getTag();

					// Kicking out goes through a confirmation dialog first; the request is sent
					// only from its positive button.
					if (R.id.btn_kickout == viewId) {// 踢出该用户
						kickOutUser();
					} else if (R.id.btn_agree_join == viewId) {// 开始同意或拒绝加入
						// Opens the join-review screen with the circle and member; its result
						// comes back to onActivityResult under REQUEST_CODE_JOIN_PROCESS.
						Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), CircleProcessJoinFragment.class);
						Bundle argBundle = new Bundle();
						argBundle.putSerializable(
								"TAG_ARG_CIRCLE",
								mCircle);
						argBundle.putSerializable(
								"TAG_ARG_OPERATE_USER",
								mOperateUser);
						intent.putExtra("FRAGMENT_ARGUMENTS",
								argBundle);
						startActivityForResult(intent,
								CircleMemberFragment.REQUEST_CODE_JOIN_PROCESS);
					} else if (R.id.btn_set_as_manager == viewId) {// 设为管理员
						// Setting and cancelling a manager post to the same endpoint and differ
						// only in rid ("1" sets, "0" cancels) and in the async tag, which tells
						// userDoInUI which role to store.
						RequestParams params = new RequestParams();
						params.addBodyParameter("groupId", mCircle.getId());
						params.addBodyParameter("id", mOperateUser.getId());
						params.addBodyParameter("rid", "1");
						loadData(ASYNC_NUM_GROUP_USER_SET_MANAGER_SET_AS_MANAGER,
								HttpMethod.POST, "https://api.example/mobile/group/userSetManager",
								params, true, false);
					} else if (R.id.btn_cancle_manager == viewId) {// 取消管理员
						RequestParams params = new RequestParams();
						params.addBodyParameter("groupId", mCircle.getId());
						params.addBodyParameter("id", mOperateUser.getId());
						params.addBodyParameter("rid", "0");
						loadData(ASYNC_NUM_GROUP_USER_SET_MANAGER_CANCEL_MANAGER,
								HttpMethod.POST, "https://api.example/mobile/group/userSetManager",
								params, true, false);
					} else if (R.id.btn_transfer_circle == viewId) {// 转让圈子
						// The new owner is chosen on another screen; onActivityResult handles what
						// happens after it returns.
						Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), CircleManageFragment.class);
						intent.putExtra("id", mCircle.getId());
						startActivityForResult(intent, REQUEST_CODE_MANAGER_LIST);
					} else if (R.id.btn_dissolve_circle == viewId) {// 解散圈子
						RequestParams params = new RequestParams();
						params.addBodyParameter("groupId", mCircle.getId());
						loadData(ASYNC_NUM_GROUP_DISMISS_GROUP,
								HttpMethod.POST, "https://api.example/mobile/group/dismissGroup",
								params, true, false);
					}
				}
			};

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// 获取缓存item
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.item_member_message, null);
					MemberMessageViewHolder memberMessageViewHolder = new MemberMessageViewHolder(convertView);
					memberMessageViewHolder.setOnClickListenerToAllButtons(mKickoutUserOnClickListener);
					
					convertView.setTag(memberMessageViewHolder);
				}
				final CircleMemberModel user = mFriendUsers.get(position);
				MemberMessageViewHolder holder = (MemberMessageViewHolder) convertView.getTag();
				// The row click listener is rebuilt on each bind so it captures the current
				// member, not the one a recycled view showed first.
				holder.view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						//跳到个人详情页
						Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), PersonDetailFragment.class);
						intent.putExtra("friendId", user.getId());
						startActivity(intent);
					}
				});
				
				BitmapUtils mBitmapUtils = MiMiApplication.getGlobalBitmapUtils();
				mBitmapUtils.display(holder.ivAvatar, user.getImgUrl());
				holder.tvName.setText(user.getNickname());
				holder.tvContent.setText(user.getSignature());
				holder.tvAge.setText(user.getAge()+"岁");
				holder.tvSex.setText(user.getSexString());
				
				// Order matters: hide everything, re-tag, then show only what is allowed, so
				// visibility depends on nothing but the current member and mode.
				holder.hideAllButtons();
				holder.setAllButtonTag(user);
				if (FROM_TYPE == FROM_TYPE_MEMBER_MANAGE) {// 成员管理
					setMemberManageButtonAction(user, holder);
				} else if (FROM_TYPE == FROM_TYPE_AUTHORITY_MANAGE) {// 权限管理界面
					setAuthorityManageButtonAction(user, holder);
				}

				return convertView;
			}
			
			// Depends on the viewer's role in the circle. Viewers with "0" or "-1" get no buttons.
			// Viewers with "1" or "2" get kick-out for members with status "0" and agree-join for
			// status "4", except on a row whose role is "2". For example, a manager viewing an
			// applicant with status "4" sees only agree-join.
			private void setMemberManageButtonAction(final CircleMemberModel user, MemberMessageViewHolder holder){
				// 判断该条目显示哪些按钮
				if ("0".equals(mCircle.getGroupUserRole()) || "-1".equals(mCircle.getGroupUserRole())) {// 普通成员
					holder.btnAgreeJoin.setVisibility(View.GONE);// 普通成员不能同意入圈
				} else if ("2".equals(mCircle.getGroupUserRole()) || "1".equals(mCircle.getGroupUserRole())) {// 管理员&群主
					if (!"2".equals(user.getRole())) {
						if ("0".equals(user.getGroupUserStatus())) {// 普通成员
							holder.btnKickOut.setVisibility(View.VISIBLE);
						} else if ("4".equals(user.getGroupUserStatus())) {// 待审核
							holder.btnAgreeJoin.setVisibility(View.VISIBLE);
						} else {
							holder.btnAgreeJoin.setVisibility(View.GONE);
						}
					}
				}
			}
			
			// Depends only on the listed member's role, not the viewer's: owner rows show transfer
			// and dissolve, manager rows cancel-manager, member rows set-as-manager, and any other
			// role shows nothing.
			private void setAuthorityManageButtonAction(final CircleMemberModel user, MemberMessageViewHolder holder){
				if ("2".equals(user.getRole())) {// 群主
					holder.btnTransferCircle.setVisibility(View.VISIBLE);
					holder.btnDissolveCircle.setVisibility(View.VISIBLE);
				} else if ("1".equals(user.getRole())) {// 管理员
					holder.btnCancelManager.setVisibility(View.VISIBLE);
				} else if ("0".equals(user.getRole())) {// 普通成员
					holder.btnSetAsManager.setVisibility(View.VISIBLE);
				}
			}
		};

		// 设置适配器
		setListAdapter(mAdapter);
	}

	@Override
	public void onStart() {
		super.onStart();

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Agreeing turns the applicant into an ordinary member in place (role "0", status "0"), so
		// the next bind shows kick-out instead of agree-join. Refusing drops the row locally
		// without reloading.
		if (requestCode == REQUEST_CODE_JOIN_PROCESS) {
			if (resultCode == RESULT_CODE_ARGEE) {// 同意
				mOperateUser.setRole("0");
				((CircleMemberModel) mOperateUser).setGroupUserStatus("0");
				mAdapter.notifyDataSetChanged();
			} else if (resultCode == RESULT_CODE_REFUSE) {// 拒绝
				mFriendUsers.remove(mOperateUser);
				mAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == REQUEST_CODE_MANAGER_LIST && resultCode == 300) {// 转让成功
	 		// After the transfer screen returns, this activity and the activities tracked by
	 		// ExitApplication are finished.
	 		getActivity().finish();
	 		ExitApplication exitApplication = ExitApplication.getInstance();
	 		exitApplication.finishAllActivity();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), PersonDetailFragment.class);
		// The list position is shifted down by one before indexing mFriendUsers, so position 1
		// maps to the first member.
		intent.putExtra("friendId", mFriendUsers.get(position - 1).getId());
		startActivity(intent);
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_NUM_GROUP_USER_LIST) {
			// Every branch acts only when commonHandleHttpError returns true.
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				// The response data is a page object whose member field is itself a JSON array
				// string; that string is parsed a second time into models and appended, and
				// hasNextPage decides whether pull-to-load stays on.
				mPageModule = JSON.parseObject(commonRespInfo.data, PageModel.class);
				List<CircleMemberModel> messages = JSON.parseArray(mPageModule.getMember(), CircleMemberModel.class);
				mFriendUsers.addAll(messages);
				mAdapter.notifyDataSetChanged();
				if (mPageModule.hasNextPage()) {
					mXListView.setPullLoadEnable(true);
				} else {
					mXListView.setPullLoadEnable(false);
				}
			}
		} else if (async_tag == ASYNC_NUM_GROUP_OPERATIONS_KICK_OUT) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				// After a successful kick the row is removed locally, with no reload.
				mFriendUsers.remove(mOperateUser);
				mAdapter.notifyDataSetChanged();
			}
		} else if (async_tag == ASYNC_NUM_GROUP_USER_SET_MANAGER_SET_AS_MANAGER) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				// The role is updated locally so the next bind in authority mode swaps
				// set-as-manager for cancel-manager; the cancel branch below does the reverse with
				// "0".
				mOperateUser.setRole("1");
				showToast(commonRespInfo.respMsg);
				mAdapter.notifyDataSetChanged();
			}
		} else if (async_tag == ASYNC_NUM_GROUP_USER_SET_MANAGER_CANCEL_MANAGER) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				mOperateUser.setRole("0");
				showToast(commonRespInfo.respMsg);
				mAdapter.notifyDataSetChanged();
			}
		} else if (async_tag == ASYNC_NUM_GROUP_DISMISS_GROUP) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				showToast("圈子解散成功");
				// Dismissing closes the screen right after the toast, since the circle's member
				// list no longer applies.
				getActivity().finish();
			}
		} else if (async_tag == ASYNC_NUM_GROUP_USER_SET_MANAGER_SET_OWNER) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
	 			showToast("圈子转让成功");
	 			getActivity().finish();
			}
		}
	}

	/**
	 * Builds a confirmation dialog; only the positive button posts the operation, with status "2"
	 * for this member, and the negative button just closes the dialog.
	 */
	private void kickOutUser() {
		AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
		ad.setTitle("提示");
		ad.setMessage("确定要踢出该成员？");
		ad.setPositiveButton("踢出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				RequestParams params = new RequestParams();
				params.addBodyParameter("groupId", mCircle.getId());
				params.addBodyParameter("uid", mOperateUser.getId());
				params.addBodyParameter("status", "2");
				loadData(ASYNC_NUM_GROUP_OPERATIONS_KICK_OUT, HttpMethod.POST,
						"https://api.example/mobile/group/operations", params, true, false);
			}
		});
		ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		ad.create().show();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		RequestParams params = new RequestParams();
		boolean showDialog;
		// The progress dialog appears only while the list is empty, so the first page shows it and
		// later pages rely on the list's own loading footer.
		if (mFriendUsers.size() > 0) {
			showDialog = false;
		} else {
			showDialog = true;
		}
		// Page 1 when nothing has loaded yet, otherwise the next page reported by the last
		// response, e.g. page 2 after page 1 says more exist.
		params.addBodyParameter("page", String.valueOf(mPageModule == null ? 1
				: mPageModule.getNextPage()));
		params.addBodyParameter("id", mCircle.getId());
		loadData(ASYNC_NUM_GROUP_USER_LIST, HttpMethod.POST,
				"https://api.example/mobile/group/groupUserList", params, showDialog,
				false);
	}

	/**
	 * Needs viewTitleBar injected and mCircle set, so it may only run after injection and argument
	 * reading in onCreateView.
	 */
	public void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(viewTitleBar);
		titleBarViewController.view
				.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.back
				.setVisibility(View.VISIBLE);
		titleBarViewController.title.setText("圈内成员");
		titleBarViewController.title
				.setVisibility(View.VISIBLE);
		titleBarViewController.back
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
		// The invite action is offered only for roles "2" and "1", the same roles that get
		// management buttons; it opens the invite screen with an empty argument bundle.
		if( "2".equals(mCircle.getGroupUserRole()) ||  "1".equals(mCircle.getGroupUserRole()) ){
			titleBarViewController.to_page.setText("邀请");
			titleBarViewController.to_page.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), CircleInviteFragment.class);
					Bundle argBundle = new Bundle();
					intent.putExtra("FRAGMENT_ARGUMENTS",argBundle);
					startActivity(intent);
				}
			});
			titleBarViewController.to_page
			.setVisibility(View.VISIBLE);
		}else{
			titleBarViewController.to_page
			.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		
	}
}
