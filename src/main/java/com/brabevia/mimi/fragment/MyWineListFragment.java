/*
 * Shows the user's stored-wine vouchers as a paged list and lets them pass selected vouchers to a
 * friend. Every page request sends status 1. loadingMore decides whether a page replaces or
 * extends wineList, and pageModule supplies the next page number and whether more pages exist. The
 * title-bar button toggles a selection mode: the first press clears the selection and shows
 * checkboxes and the friend picker, and the second sends the chosen ids comma-joined with the
 * friend id. Row clicks either toggle an id in selectIdList, a list the adapter also holds, or
 * open the detail screen.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.FriendModel;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.WineModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyWineListFragment extends BaseListFragment implements
		XListView.IXListViewListener {

	/**
	 * Async tags matched in userDoInUI to tell a page of vouchers from a transfer reply.
	 */
	private static final int ASY_GET_MYMINE_LIST = 1000;

	private static final int ASY_GIVE_WINE = 1001;
	/**
	 * Request code for the friend picker, read back in onActivityResult.
	 */
	public static final int SELECT_FRIEND_REQ = 1002;

	@ViewInject(R.id.title_bar)
	private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;
	@ViewInject(android.R.id.list)
	private XListView mXListView;
	@ViewInject(R.id.loadfailed)
	private LinearLayout ll_loadfailed;
	@ViewInject(R.id.loadfailed_msg)
	private TextView tv_loadfailed_msg;
	@ViewInject(R.id.tv_wine_give)
	private TextView tv_wine_give;// 选择好友
	@ViewInject(R.id.ll_select_wine)
	private LinearLayout ll_select_wine;

	private List<WineModel> wineList = new ArrayList<WineModel>();

	private MyWineListAdapter adapter = new MyWineListAdapter();
	/**
	 * Last parsed page; it stays null until the first reply, which makes onLoadMore ask for page
	 * 1.
	 */
	private PageModel pageModule;
	private FriendModel selectFriend;// 选择的转送好友

	/**
	 * True while in selection mode; it decides whether the title-bar button starts selecting or
	 * sends the transfer.
	 */
	private boolean selectOk;
	/**
	 * Set by onLoadMore and cleared by onRefresh, so userDoInUI knows whether to append the page
	 * or replace the list.
	 */
	private boolean loadingMore;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.common_list, null);
		ViewUtils.inject(this, view);

		initTitleBar();
		// Both pull gestures start disabled; load-more is turned on only after a reply reports a
		// next page.
		mXListView.setPullRefreshEnable(false);
		mXListView.setPullLoadEnable(false);
		mXListView.setXListViewListener(this);
		mXListView.setAdapter(adapter);

		// The first load goes through onLoadMore: pageModule is null, so page 1 is requested, and
		// wineList is empty, so the dialog flag is set.
		onLoadMore();

		addListener();

		return view;
	}

	private void addListener() {

		ll_select_wine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent toSelectFriend = FragmentContainerActivity
						.getFragmentContainerActivityIntent(getActivity(),
								WineSelectFriend.class);
				startActivityForResult(toSelectFriend, SELECT_FRIEND_REQ);

			}
		});
	}

	private void initTitleBar() {

		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);

		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.title.setText("我的酒缸");

		titleBarViewController.to_page.setOnClickListener(new OnClickListener() {
			

			@Override
			public void onClick(View v) {

				if (selectOk) {

					// Second press: a friend and at least one voucher must be chosen before
					// anything is sent.
					if (selectFriend == null) {
						showToast("请选择好友！");
						return;
					}

					if (selectIdList.size() == 0) {
						showToast("请选择存酒券！");
						return;
					}

					// Ids are joined with commas and no trailing comma; for instance [7, 9, 12]
					// becomes "7,9,12", and a single id is appended alone.
					selectWineId = new StringBuilder();
					if (selectIdList.size() == 1) {
						selectWineId.append(selectIdList.get(0));

					} else {

						for (int i = 0; i < selectIdList.size(); i++) {
							if (i == selectIdList.size() - 1) {
								selectWineId.append(selectIdList.get(i));
								break;
							}
							selectWineId.append(selectIdList.get(i) + ",");

						}

					}
					RequestParams params = new RequestParams();
					params.addBodyParameter("depId", selectWineId.toString());
					params.addBodyParameter("fid", selectFriend.getFriendId());

					loadData(ASY_GIVE_WINE, HttpRequest.HttpMethod.POST,
							"http://demo.example/mobile/default/ToPassFriend", params, true,
							false);
				} else {

					// First press: begin selecting with an empty id list, show checkboxes and
					// relabel the button.
					if (!selectIdList.isEmpty()) {
						selectIdList.clear();
					}
					selectWineId = new StringBuilder();
					ll_select_wine.setVisibility(View.VISIBLE);
					adapter.setSelect(true);
					adapter.notifyDataSetChanged();

					titleBarViewController.to_page.setText("确定");

					selectOk = true;
				}

			}
		});
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
		if (async_tag == ASY_GET_MYMINE_LIST) {

			if (commonHandleHttpError(httpTask, commonRespInfo)) {

				pageModule = JSON.parseObject(commonRespInfo.data,
						PageModel.class);

				List<WineModel> m_wineList = new ArrayList<WineModel>();
				m_wineList = JSON.parseArray(pageModule.getList(),
						WineModel.class);
				
				// An empty page hides the list and the title button and shows the empty message;
				// the check applies to whatever page just arrived.
				if(m_wineList.size() == 0){
					
					titleBarViewController.to_page.setVisibility(View.GONE);
					mXListView.setVisibility(View.GONE);
					ll_loadfailed.setVisibility(View.VISIBLE);
					tv_loadfailed_msg.setVisibility(View.VISIBLE);
					
					tv_loadfailed_msg.setText("您还没有存酒券哦...");
					
				} else if (wineList != null) {
					
					titleBarViewController.to_page.setVisibility(View.VISIBLE);
					titleBarViewController.to_page.setText("转送");
					
					// A refresh replaces the list and a load-more appends to it, so 10 shown items
					// plus a 5-item next page give 15.
					if (!loadingMore) {
						wineList.clear();
					}
					wineList.addAll(m_wineList);
					adapter.notifyDataSetChanged();
				}

				// Load-more stays enabled only while the server reports another page.
				if (pageModule.hasNextPage()) {
					mXListView.setPullLoadEnable(true);
				} else {
					mXListView.setPullLoadEnable(false);
				}

			}
		} else if (async_tag == ASY_GIVE_WINE) {

			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				// After a successful transfer the list reloads from page 1 and selection mode
				// ends; selectWineId becomes null and is rebuilt on the next press.
				onRefresh();
				selectOk = false;
				titleBarViewController.to_page.setText("转送");
				ll_select_wine.setVisibility(View.GONE);
				adapter.setSelect(false);
				selectIdList.clear();
				selectWineId = null;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case SELECT_FRIEND_REQ:
			// With no returned Intent the previously chosen friend stays selected.
			if (data != null) {

				selectFriend = (FriendModel) data
						.getSerializableExtra("selectFriend");

				tv_wine_give.setText(selectFriend.getFriendName());

			}

			break;
		default:
			break;
		}
	}

	/**
	 * Adapter over the fragment's wineList; isSelect shows the checkboxes and selects holds the
	 * ids drawn as checked.
	 */
	class MyWineListAdapter extends BaseAdapter {

		private boolean isSelect;

		private List<String> selects = new ArrayList<String>();// 被选择的id集合

		@Override
		public int getCount() {

			return !wineList.isEmpty() ? wineList.size() : 0;
		}

		@Override
		public Object getItem(int position) {

			return !wineList.isEmpty() ? wineList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// Rows are recycled: a new row creates a ViewHolder and tags it, and a recycled row
			// reuses the tagged one.
			if (convertView == null) {

				convertView = View.inflate(getActivity(),
						R.layout.my_wine_item, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {

				viewHolder = (ViewHolder) convertView.getTag();
			}

			WineModel wine = wineList.get(position);

			if (isSelect) {

				viewHolder.iv_wine_select.setVisibility(View.VISIBLE);
				// The checked look comes from swapping the button drawable by membership in
				// selects, not from the CheckBox's own checked state.
				if (selects.contains(wine.getId())) {
					viewHolder.iv_wine_select
							.setButtonDrawable(R.drawable.wine_true);
				} else {
					viewHolder.iv_wine_select
							.setButtonDrawable(R.drawable.wine_false);
				}

			} else {

				viewHolder.iv_wine_select.setVisibility(View.GONE);
			}

			viewHolder.tv_wine_name.setText("酒水名称：" + wine.getObjectName());
			viewHolder.tv_wine_count.setText("酒水数量：" + wine.getObjectCount());
			viewHolder.tv_wine_lasttime.setText("到期时间：" + wine.getDepositTime());

			return convertView;
		}

		public void setSelect(boolean isSelect) {

			this.isSelect = isSelect;
		}

		public boolean getSelect() {
			return isSelect;
		}

		public void update(List<String> selectIdList) {

			// Keeps the given list itself, so later changes to the fragment's selectIdList are
			// what the adapter draws.
			this.selects = selectIdList;
			this.notifyDataSetChanged();
		}

		class ViewHolder {

			@ViewInject(R.id.iv_wine_select)
			private CheckBox iv_wine_select;
			@ViewInject(R.id.tv_wine_name)
			private TextView tv_wine_name;
			@ViewInject(R.id.tv_wine_count)
			private TextView tv_wine_count;
			@ViewInject(R.id.tv_wine_lasttime)
			private TextView tv_wine_lasttime;

			private View view;

			public ViewHolder(View view) {
				this.view = view;
				ViewUtils.inject(this, view);
			}
		}
	}

	private List<String> selectIdList = new ArrayList<String>();// 选择的id集合
	private StringBuilder selectWineId = new StringBuilder();

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// The click position is shifted back by one before indexing wineList, so a click at
		// position 1 maps to the first voucher.
		WineModel wineModel = wineList.get(position - 1);

		if (adapter.getSelect()) {

			// Toggle: an id already present is removed, otherwise it is added; remove(Object)
			// drops the first equal entry.
			if (selectIdList.contains(wineModel.getId())) {
				selectIdList.remove(wineModel.getId());
			} else {
				selectIdList.add(wineModel.getId());
			}

			adapter.update(selectIdList);

		} else {

			Intent intentToWineDetail = FragmentContainerActivity
					.getFragmentContainerActivityIntent(getActivity(),
							WineDetialFragment.class);

			Bundle bundle = new Bundle();
			bundle.putSerializable("wineModel", wineModel);

			// The voucher travels inside a Bundle stored under the extra key "arg1".
			intentToWineDetail.putExtra("arg1", bundle);

			startActivity(intentToWineDetail);
		}

	}

	@Override
	public void onRefresh() {
		// The dialog is asked for only when no vouchers are shown yet.
		boolean showDialog = wineList.size() > 0 ? false : true;
		// A refresh always starts again from page 1.
		int i = 1;
		loadingMore = false;

		RequestParams params = new RequestParams();
		params.addBodyParameter("status", "1");// 酒券状态
		params.addBodyParameter("page", String.valueOf(i));
		loadData(ASY_GET_MYMINE_LIST, HttpRequest.HttpMethod.POST,
				"http://demo.example/mobile/default/wine", params, showDialog, false);

	}

	@Override
	public void onLoadMore() {
		boolean showDialog = wineList.size() > 0 ? false : true;

		// Uses the next page from the last reply, or page 1 before any reply has arrived.
		int i = pageModule == null ? 1 : pageModule.getNextPage();
		loadingMore = true;
		RequestParams params = new RequestParams();
		params.addBodyParameter("status", "1");// 酒券状态
		params.addBodyParameter("page", String.valueOf(i));
		loadData(ASY_GET_MYMINE_LIST, HttpRequest.HttpMethod.POST,
				"http://demo.example/mobile/default/wine", params, showDialog, false);

	}
}
