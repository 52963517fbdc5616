/*
 * Shows the user's friends, fetched page by page from the friend-list endpoint into an XListView,
 * lets the user pick one, and returns the pick to the host activity as a result. onCreateView asks
 * for the first page through onLoadMore. Refresh, search and load-more all send their request
 * through loadData with the same tag, and userDoInUI handles every response. Each request method
 * sets the loadingMore flag just before sending, and userDoInUI reads it to decide whether to
 * append the page or replace the list. The selection is kept in currentFriend: the adapter
 * compares friend ids against it to check one radio button, and the title bar confirm button puts
 * it into the result Intent.
 */
package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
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
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.FriendModel;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.util.CustomUtils;
import com.brabevia.mimi.util.PhotoUtil;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.OldCircularImage;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class WineSelectFriend extends BaseListFragment implements XListView.IXListViewListener{
	/**
	 * Tag passed to loadData by all three request paths and matched in userDoInUI, so search,
	 * refresh and load-more responses are handled by the same code.
	 */
	private static final int ASY_NUM_GET_MY_FRIENDS = 1000;
	private TitleBarViewControllerNew titleBarViewController;
	/**
	 * Last parsed page response. It stays null until the first response arrives, which makes
	 * onLoadMore ask for page 1; after that its next-page value decides which page load-more
	 * requests.
	 */
	private PageModel page;
	/**
	 * Set by every request method just before it sends, and read when the response arrives.
	 * Because it is a single field, it reflects the most recent request, not the one being
	 * answered.
	 */
	private boolean loadingMore;
	private BitmapUtils bitmapUtils;
	
	@ViewInject(R.id.title_bar)
	private View titleBarView;
	@ViewInject(android.R.id.list)
	private XListView listView;
	@ViewInject(R.id.no_data_wrap)
	private LinearLayout no_data_wrap;
	@ViewInject(R.id.no_data_content)
	private TextView no_data_content;
	@ViewInject(R.id.img_search)
	private ImageView img_search;
	@ViewInject(R.id.et_search)
	private EditText et_search;
	
	private FriendAdapter adapter = new FriendAdapter();
	private List<FriendModel> myFriends = new ArrayList<FriendModel>();
	/**
	 * Selected friend. It is null until an item is tapped and survives list reloads; rows are
	 * matched to it by friend id, not by object identity.
	 */
	private FriendModel currentFriend;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_wine_select_friend, null);
		ViewUtils.inject(this, view);
		initTitleBar();
		// Both pull gestures start disabled; pull-load is switched on only when a response reports
		// a further page.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		// With page still null this requests page 1, and because myFriends is empty it asks for
		// the loading dialog.
		onLoadMore();
		setListeners();
		listView.setAdapter(adapter);
		return view;
	}

	private void setListeners() {
		img_search.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				// Trimmed, so a whitespace-only entry is treated as empty and only shows the
				// toast.
				String kw = et_search.getText().toString().trim();
				if(TextUtils.isEmpty(kw)){
					showToast("请输入搜索关键字");
				}else{
					RequestParams params = new RequestParams();
					// Search sends tp and kw but no page number, and loadingMore false makes its
					// results replace the current list.
					params.addBodyParameter("tp", "2");
					params.addBodyParameter("kw", kw);
					loadingMore = false;
					loadData(
							ASY_NUM_GET_MY_FRIENDS,
							HttpRequest.HttpMethod.POST,
							"http://api.example/mobile/friend/friendList", params, true, false);
				}
			}
		});
		
		et_search.addTextChangedListener(new TextWatcher() {
			

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}


			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void afterTextChanged(Editable s)
			{
				if(s.length() == 0){
					// Clearing the search box reloads the unfiltered list from its first page.
					onRefresh();
				}
			}
		});
	}
	
	private void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.title.setText("选择好友");
		titleBarViewController.to_page.setVisibility(View.VISIBLE);
		titleBarViewController.to_page.setText("确定");
		titleBarViewController.to_page.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Confirm needs a selection; without one the screen stays open with a toast.
				if(currentFriend == null){
					showToast("请选择好友");
				}else{
					Intent data = new Intent();
					// The caller reads the chosen friend back under the key selectFriend, together
					// with RESULT_OK.
					data.putExtra("selectFriend", currentFriend);
					getActivity().setResult(Activity.RESULT_OK, data);
					getActivity().finish();
				}
				
			}
		});
	}
	
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,CommonRespInfo commonRespInfo) {
		switch (async_tag) {
		case ASY_NUM_GET_MY_FRIENDS:
			// The body is parsed only when commonHandleHttpError returns true; otherwise the list
			// and the pull-load state are left unchanged.
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				// data is parsed as a PageModel whose list holds a JSON array string, which is
				// then parsed into FriendModel items.
				page = JSON.parseObject(commonRespInfo.data,
						PageModel.class);
				List<FriendModel> myFriendPage = new ArrayList<FriendModel>();
				myFriendPage = JSON.parseArray(page.getList(),
						FriendModel.class);
				// An empty page hides the whole list and shows the empty message, even for a
				// load-more or a search with no hits; myFriends itself is not cleared here.
				if(myFriendPage.size() == 0){
					//无数据处理
					listView.setVisibility(View.GONE);
					no_data_wrap.setVisibility(View.VISIBLE);
					no_data_content.setVisibility(View.VISIBLE);
					no_data_content.setText("您还没有好友哦...");
				}else{
					no_data_wrap.setVisibility(View.GONE);
					no_data_content.setVisibility(View.GONE);
					if(myFriends != null){
						listView.setVisibility(View.VISIBLE);
						// A load-more appends its page; any other response replaces the list.
						if (!loadingMore) {
							myFriends.clear();
						}
						myFriends.addAll(myFriendPage);
						adapter.notifyDataSetChanged();
					}
				}
				// Pull-load follows hasNextPage, so the load-more gesture only becomes available
				// once page is non-null.
				if (page.hasNextPage()) {
					listView.setPullLoadEnable(true);
				} else {
					listView.setPullLoadEnable(false);
				}
			}
			break;

		default:
			break;
		}
	}
	
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// the list has a header view, so positions are shifted by one
		currentFriend = myFriends.get(position-1);
		// Rebinding rows re-runs the id comparison in getView, so only the new choice shows as
		// checked.
		adapter.notifyDataSetChanged();
	}
	
	class FriendAdapter extends BaseAdapter{

		
		public int getCount() {
			return (!myFriends.isEmpty()) ? myFriends.size() : 0;
		}

	
		public Object getItem(int position) {
			return !myFriends.isEmpty() ? myFriends.get(position) : null;
		}

		
		public long getItemId(int position) {
			return position;
		}

		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = View.inflate(getActivity(), R.layout.select_friend_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			FriendModel friend = myFriends.get(position);
			holder.tv_friend_name.setText(friend.getFriendName());
			// The radio button is neither focusable nor clickable, so a tap reaches
			// onListItemClick instead of being taken by the button.
			holder.rb_select_friend.setFocusable(false);
			holder.rb_select_friend.setId(position);
			holder.rb_select_friend.setClickable(false);
			
			// The checked state is set on every bind because recycled rows keep the previous row's
			// state.
			if(currentFriend != null && TextUtils.equals(currentFriend.getFriendId(), friend.getFriendId())){
				holder.rb_select_friend.setChecked(true);
			}else{
				holder.rb_select_friend.setChecked(false);
			}
			
			bitmapUtils = new BitmapUtils(getActivity());
			// The image URL goes through CustomUtils.get1b1Img. On success the bitmap gets rounded
			// corners using ROUND_CORNER_PIXELS; on failure default_img is shown.
			bitmapUtils.display(holder.iv_picture,
					CustomUtils.get1b1Img(friend.getImgUrl()),
					new BitmapLoadCallBack<View>() {
						
						public void onLoadCompleted(View container,
								String uri, Bitmap bitmap,
								BitmapDisplayConfig config,
								BitmapLoadFrom from) {
							((ImageView) container)
									.setImageBitmap(PhotoUtil.toRoundCorner(
											bitmap, MiMiApplication.ROUND_CORNER_PIXELS));
						}
						
						public void onLoadFailed(View container,
								String uri, Drawable drawable) {
							((ImageView) container)
									.setImageResource(R.drawable.default_img);
							
						}
			});
			return convertView;
		}
		
		/**
		 * Holds the injected child views of one row and is stored as the tag of convertView, so
		 * recycled rows skip re-injection.
		 */
		class ViewHolder{
			@ViewInject(R.id.iv_picture)
			OldCircularImage iv_picture;
			@ViewInject(R.id.tv_friend_name)
			private TextView tv_friend_name;
			@ViewInject(R.id.rb_select_friend)
			RadioButton rb_select_friend;
			private View view;

			public ViewHolder(View view) {
				this.view = view;
				ViewUtils.inject(this, view);
			}
		}

	}

	
	public void onRefresh() {
		boolean showDialog;
		// The dialog is shown only while the list is empty, which in practice means the first
		// load.
		if (myFriends.size() > 0) {
			showDialog = false;
		} else {
			showDialog = true;
		}
		// Refresh requests the first page again. Load-more (below) requests the next one,
		// starting at 1 when no response has arrived yet.
		int currentPage = 1;
		loadingMore = false;

		RequestParams params = new RequestParams();
		params.addBodyParameter("tp", "2");
		params.addBodyParameter("page", String.valueOf(currentPage));
		loadData(
				ASY_NUM_GET_MY_FRIENDS,
				HttpRequest.HttpMethod.POST,
				"http://api.example/mobile/friend/friendList", params, showDialog, false);

	}

	
	public void onLoadMore() {
		boolean showDialog;
		if (myFriends.size() > 0) {
			showDialog = false;
		} else {
			showDialog = true;
		}
		int currentPage;
		// Example: after a response whose nextPage is "3", this sends page=3, and the results are
		// appended. A non-numeric nextPage makes Integer.valueOf throw NumberFormatException.
		currentPage = page == null ? 1 : Integer.valueOf(page
				.getNextPage());
		loadingMore = true;
		RequestParams params = new RequestParams();
		params.addBodyParameter("tp", "2");
		params.addBodyParameter("page", String.valueOf(currentPage));
		loadData(
				ASY_NUM_GET_MY_FRIENDS,
				HttpRequest.HttpMethod.POST,
				"http://api.example/mobile/friend/friendList", params, showDialog, false);

	}
}
