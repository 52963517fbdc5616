/*
 * Lets the user pick one member of a circle from a paged list and transfer the circle to that
 * member. onCreateView takes the circle id from the intent and loads page 1 of its members with
 * isAdmin "1"; each reply appends a page and turns pull-to-load on or off. The adapter's radio
 * buttons record selectedUser, and the title bar's done button posts that user's id with rid "2".
 * On success the activity ends with result code 300; on failure the server's message is shown.
 */
package com.brabevia.mimi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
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
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子管理
 */

public class CircleManageFragment extends BaseListFragment implements XListView.IXListViewListener {
	/**
	 * Tag for member-list replies; the next tag marks the transfer reply in userDoInUI.
	 */
	private static final int ASYNC_GET_MANAGER_LIST = 0;
	private static final int ASYNC_NUM_GROUP_USER_SET_MANAGER_SET_OWNER = 1;
	private String circleId;
	@ViewInject(R.id.view_title_bar_ref)
	private View viewTitleBar;
	private TitleBarViewControllerNew titleBarViewController;
	@ViewInject(android.R.id.list)
	private XListView mXListView;
	private BaseAdapter mAdapter;
	/**
	 * Last parsed page of members; while null, onLoadMore asks for page "1".
	 */
	private PageModel mPage;
	private List<UserModel> mUsers = new ArrayList<UserModel>();
	/**
	 * Member chosen by the radio buttons; the done button refuses to send anything while it is
	 * null.
	 */
	private UserModel selectedUser;

	private int checkedIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
				return mUsers == null ? 0 : mUsers.size();
			}

			@Override
			public View getView(final int position, View view, ViewGroup parent) {
				ViewHolder holder = null;
				// A new row is inflated only when there is no view to reuse; a reused row's holder
				// comes back from its tag.
				if (view == null) {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.item_member_message, null);
					holder = new ViewHolder(view);
					view.setTag(holder);
				}
				holder = (ViewHolder) view.getTag();
				final UserModel user = mUsers.get(position);
				BitmapUtils bitmapUtils = MiMiApplication.getGlobalBitmapUtils();

				bitmapUtils.display(holder.ivAvatar, user.getImgUrl());
				holder.tvName.setText(user.getNickname());
				holder.tvContent.setText(user.getSignature());

				holder.rbSelected.setVisibility(View.VISIBLE);
				holder.rbSelected.setFocusable(false);
				// Each radio button gets its row position as id and a new listener on every bind,
				// replacing the listener from the row's previous use.
				holder.rbSelected.setId(position);
				holder.rbSelected.setChecked(position == checkedIndex);
				holder.rbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Checking a row stores its user and rebinds every row, so the
						// selectedUser comparison below unchecks all the others.
						if (isChecked) {
							selectedUser = user;
							notifyDataSetChanged();
							titleBarViewController.to_page.setVisibility(View.VISIBLE);
						}
					}
				});
				// Whatever was set above, the final checked state comes from comparing this row's
				// id with selectedUser's id, so exactly one row shows checked once a choice
				// exists.
				if (selectedUser == null) {
					holder.rbSelected.setChecked(false);
				} else {
					if (user.getId() == selectedUser.getId()) {
						holder.rbSelected.setChecked(true);
					} else {
						holder.rbSelected.setChecked(false);
					}
				}
				return view;
			}

			class ViewHolder {
				public View view;
				public UserModel user;
				@ViewInject(R.id.iv_avatar)
				public ImageView ivAvatar;
				@ViewInject(R.id.tv_name)
				public TextView tvName;
				@ViewInject(R.id.tv_content)
				public TextView tvContent;
				@ViewInject(R.id.btn_agree_join)
				private Button btnAgreeJoin;
				@ViewInject(R.id.rb_selected)
				public RadioButton rbSelected;

				public ViewHolder(View view) {
					this.view = view;
					ViewUtils.inject(this, view);
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.old_x_list, null);
		ViewUtils.inject(this, view);
		initTitleBar();
		// The circle id comes from the intent extra "id" and is sent both in list requests and in
		// the transfer.
		circleId = getActivity().getIntent().getStringExtra("id");
		mXListView.setPullLoadEnable(false);
		mXListView.setPullRefreshEnable(false);
		mXListView.setXListViewListener(this);
		// Clearing the page and the list means a recreated view starts again from page 1, without
		// rows from earlier loads.
		mPage = null;
		mUsers.clear();
		mXListView.setAdapter(mAdapter);
		onLoadMore();
		return view;
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_GET_MANAGER_LIST) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				// The reply's data is a page model whose list field is parsed again into UserModel
				// objects and appended to the members shown.
				mPage = JSONObject.parseObject(commonRespInfo.data, PageModel.class);
				List<UserModel> list = JSONObject.parseArray(mPage.getList(), UserModel.class);
				mUsers.addAll(list);
				mAdapter.notifyDataSetChanged();
				if (mPage.hasNextPage()) {
					mXListView.setPullLoadEnable(true);
				} else {
					mXListView.setPullLoadEnable(false);
				}
			}
		} else if (async_tag == ASYNC_NUM_GROUP_USER_SET_MANAGER_SET_OWNER) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				showToast("圈子转让成功");// 转让成功
				// Result code 300 tells the calling screen the transfer succeeded, and the
				// activity closes right after.
				getActivity().setResult(300);
				getActivity().finish();
			} else if (commonRespInfo != null) {
				showToast(commonRespInfo.respMsg);// 转让失败
			}
		}
	}

	public void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(viewTitleBar);
		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.title.setText("转让圈子");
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
				// Without a selection only a prompt is shown; otherwise the circle id, the chosen
				// user's id and rid "2" are posted.
				if (selectedUser == null) {
					showToast("请选择要转让的管理员");
				} else {
					RequestParams params1 = new RequestParams();
					params1.addBodyParameter("groupId", circleId);
					params1.addBodyParameter("id", selectedUser.getId());
					params1.addBodyParameter("rid", "2");
					loadData(ASYNC_NUM_GROUP_USER_SET_MANAGER_SET_OWNER, HttpRequest.HttpMethod.POST,
							"http://app-server.example/mobile/group/userSetManager", params1, true, false);

				}
			}
		});
		titleBarViewController.to_page.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", circleId);
		params.addBodyParameter("isAdmin", "1");
		params.addBodyParameter("page", mPage == null ? "1" : mPage.getNextPage() + "");
		// The dialog is shown only while no members are listed, which in practice means the first
		// page.
		boolean showDialog = mUsers == null || mUsers.size() <= 0;
		loadData(ASYNC_GET_MANAGER_LIST, HttpRequest.HttpMethod.POST,
				"http://app-server.example/mobile/group/groupUserList", params, showDialog, true);
	}

}
