/*
 * Shows the user's unclaimed red packets in a paged list, with the account label and red-packet
 * count in the header. onCreateView injects the views, fills the header from the application's
 * user, and calls onLoadMore to post the first page request. userDoInUI appends each returned page
 * to mRedPackets and turns pull-to-load on or off from the page's hasNextPage. Each row's button
 * posts a claim request and records the row in currentPosition, so that a successful claim removes
 * that row and updates the count. The title-bar action opens the withdrawal screen for a result,
 * and the count it returns is written back to the header and the user.
 */
package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.brabevia.mimi.model.RedPacketModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRedPacketFragment extends BaseListFragment implements XListView.IXListViewListener {
	/**
	 * ViewUtils.inject fills these annotated fields in onCreateView, so they are null before the
	 * view exists.
	 */
	@ViewInject(android.R.id.list)
	private XListView mListView;

	@ViewInject(R.id.loadfailed)
	private LinearLayout loadfailed;
	@ViewInject(R.id.loadfailed_msg)
	private TextView loadfailed_msg;
	
	private MiMiApplication mMiMiApplication  = MiMiApplication.getInstance();

	private RequestParams mRequestParams;
	private BitmapUtils mBitmapUtils = MiMiApplication.getGlobalBitmapUtils();
	private BaseAdapter mAdapter;
	/**
	 * Request tags passed to loadData and matched in userDoInUI to route each response to its
	 * branch.
	 */
	private static final int ASYNC_GET_REDPACKET_LIST = 1001;
	private static final int ASYNC_GET_REDPACKET = 1002;
	/**
	 * Last page parsed from the server. It is null before the first list response, so
	 * getRequestParams asks for page "1"; after that it supplies the next page number.
	 */
	private PageModel mPage;
	
	/**
	 * Holds every loaded page in order. The adapter reads it, list responses append to it, and a
	 * successful claim removes one entry.
	 */
	private List<RedPacketModel> mRedPackets = new ArrayList<RedPacketModel>();
	@ViewInject(R.id.my_red_code_all)
	private TextView my_red_code_all;
	@ViewInject(R.id.my_marketing_code)
	private TextView my_marketing_code;
	@ViewInject(R.id.to_my_red_packet_hostory)
	private Button to_my_red_packet_hostory;
	@ViewInject(R.id.topbar)
	private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;
	/**
	 * Row index of the claim in flight, set by the row button before the request and read when the
	 * claim succeeds; it is -1 until the first click.
	 */
	private int currentPosition = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is built in onCreate so it already exists when onCreateView attaches it and
		// notifies it.
		mAdapter = new BaseAdapter() {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// A row view is inflated only when there is none to recycle; its injected holder
				// is kept in the tag and reused on later binds.
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.my_red_packet_item, null);
					ViewHolder holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				}
				ViewHolder holder = (ViewHolder) convertView.getTag();
				final RedPacketModel redPacket = mRedPackets.get(position);
				holder.tv_name.setText(redPacket.getNickname());
				holder.tv_content.setText(redPacket.getObjectName());
				holder.tv_price.setText(redPacket.getOrderPrice());
				holder.tv_count.setText(redPacket.getCommPrice() + "个");
				holder.tv_time.setText(redPacket.getAddTime());
				mBitmapUtils.display(holder.iv_avatar, redPacket.getImgUrl());

				// Visibility is set on every bind because a recycled row arrives with whatever
				// state its previous item left.
				holder.btn_get.setVisibility(View.VISIBLE);
				holder.btn_get.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The final position captured by this listener tells the success branch
						// which entry of mRedPackets to drop.
						currentPosition = position;
						RequestParams params = new RequestParams();
						params.addBodyParameter("id", redPacket.getId());
						loadData(ASYNC_GET_REDPACKET, HttpRequest.HttpMethod.POST,
								"http://demo.app.example/mobile/redPacket/getRedPacket", params, true,
								false);
					}
				});
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				// Reports zero rather than failing if the list were ever null.
				return mRedPackets == null ? 0 : mRedPackets.size();
			}

			// Row views are looked up once per inflated row by injecting against that row's view.
			class ViewHolder {
				@ViewInject(R.id.iv_avatar)
				private ImageView iv_avatar; // 头像
				@ViewInject(R.id.tv_name)
				private TextView tv_name;
				@ViewInject(R.id.tv_content)
				private TextView tv_content;
				@ViewInject(R.id.tv_price)
				private TextView tv_price;
				@ViewInject(R.id.tv_count)
				private TextView tv_count;
				@ViewInject(R.id.tv_time)
				private TextView tv_time;
				@ViewInject(R.id.btn_get)
				private Button btn_get;
				private View view;

				public ViewHolder(View view) {
					this.view = view;
					ViewUtils.inject(this, view);
				}

			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_red_packet, null);
		ViewUtils.inject(this, view);
		initTiltleBar();
		// If the phone is non-blank after trimming, the label is nickname plus phone in
		// parentheses, e.g. nickname "A" and phone "123" give "A(123)"; otherwise it shows the
		// account.
		if(mMiMiApplication.getUser_2().getPhone() != null && !"".equals(mMiMiApplication.getUser_2().getPhone().trim())){
			my_marketing_code.setText( mMiMiApplication.getUser_2().getNickname() + "(" + mMiMiApplication.getUser_2().getPhone() + ")");
		}else{
			my_marketing_code.setText(mMiMiApplication.getUser_2().getMimiAccount());
		}
		my_red_code_all.setText(mMiMiApplication.getUser_2().getRedCount() + "个");
		setListener();
		// 初始化listView参数
		onLoadMore();
		// Pull-to-load stays off until a list response reports a further page. Pull-to-refresh
		// stays off because onRefresh does nothing.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		setListAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		return view;
	}

	private void setListener() {
		to_my_red_packet_hostory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = FragmentContainerActivity
						.getFragmentContainerActivityIntent(getActivity(),
								MyRedPacketHistoryFragment.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * The back button finishes the host activity. The to_page action opens the withdrawal fragment
	 * under request code 0, which onActivityResult matches.
	 */
	private void initTiltleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.view
				.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().finish();

					}
				});
		titleBarViewController.title.setText("我的红包");
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.to_page.setText("提现");
		titleBarViewController.to_page.setVisibility(View.VISIBLE);
		titleBarViewController.to_page
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = FragmentContainerActivity
								.getFragmentContainerActivityIntent(
										getActivity(),
										MyRedPacketGetMoneyFragment.class);
						startActivityForResult(intent, 0);
					}
				});

	}

	private RequestParams getRequestParams() {
		RequestParams requestParams = new RequestParams();
		// The page number is sent as a string, e.g. a PageModel whose next page is 3 yields "3".
		// The condition is always "0".
		requestParams.addBodyParameter("page", mPage == null ? "1" : ""
				+ mPage.getNextPage());
		requestParams.addBodyParameter("condition", "0");
		return requestParams;
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_GET_REDPACKET_LIST) {
			// Only a response that commonHandleHttpError accepts is parsed; otherwise the server's
			// message is toasted when one exists.
			if (commonHandleHttpError(httpTask, commonRespInfo)) {

				try {
					// The page's list field holds a JSON array string that is parsed a second time
					// into models. Any exception during parsing is caught and shown as a load
					// failure.
					mPage = JSON.parseObject(commonRespInfo.data,
							PageModel.class);
					List<RedPacketModel> list = JSON.parseArray(
							mPage.getList(), RedPacketModel.class);
					mRedPackets.addAll(list);
					// The empty-state message appears only when no packet has been loaded across
					// all pages, not merely when this page is empty.
					if (mRedPackets.size() == 0) {
						mListView.setVisibility(View.GONE);
						loadfailed.setVisibility(View.VISIBLE);
						loadfailed_msg.setVisibility(View.VISIBLE);
						loadfailed_msg.setText("暂时还没有未领取的红包哦~");
					} else {
						mListView.setVisibility(View.VISIBLE);
						loadfailed.setVisibility(View.GONE);
						loadfailed_msg.setVisibility(View.GONE);
					}
					mAdapter.notifyDataSetChanged();
					if (mPage.hasNextPage()) {
						mListView.setPullLoadEnable(true);
					} else {
						mListView.setPullLoadEnable(false);
					}

				} catch (Exception e) {
					e.printStackTrace();
					showToast("加载失败");
				}
			} else if (commonRespInfo != null) {
				showToast(commonRespInfo.respMsg);
			}
		} else if (async_tag == ASYNC_GET_REDPACKET) {
			// After a successful claim, redCount is read as an integer from the response and
			// stored on the user and in the header. If that JSON read fails, the old count stays,
			// but the claimed row is still removed.
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				showToast("提取成功！");
				String redCount = "";
				try {
					JSONObject obj = new JSONObject(commonRespInfo.data);
					redCount = obj.getInt("redCount")+"";
					mMiMiApplication.getUser_2().setRedCount(redCount);
					my_red_code_all.setText(redCount);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mRedPackets.remove(currentPosition);
				mAdapter.notifyDataSetChanged();
			} else if (commonRespInfo != null) {
				showToast(commonRespInfo.respMsg);
			}
		}

	}

	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request code 0, the withdrawal screen, carries the new redCount
		// extra.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == 0){
				String redCount = data.getStringExtra("redCount");
				my_red_code_all.setText(redCount);
                mMiMiApplication.getUser_2().setRedCount(redCount);
			}
		}
	}

	/**
	 * Intentionally empty, since pull-to-refresh is disabled in onCreateView.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// The progress dialog is shown only while the list is empty, i.e. on the first load. Later
		// pages load without it.
		mRequestParams = getRequestParams();
		boolean isShowDialog = true;
		if (mRedPackets.size() > 0)
			isShowDialog = false;
		loadData(ASYNC_GET_REDPACKET_LIST, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/redPacket", mRequestParams, isShowDialog, true);
	}
}
