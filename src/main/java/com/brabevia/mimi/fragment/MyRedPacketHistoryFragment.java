/*
 * Shows a paged list of the user's past red packets fetched by POST from the server. onCreate
 * builds an adapter that reads straight from mRedPackets, and onCreateView injects the views, sets
 * up the title bar and starts the first request through onLoadMore. Each response reaches
 * userDoInUI, which parses a PageModel, appends its items to mRedPackets, switches between the
 * list and the empty or failure panel, and turns pull-to-load on only while the page reports a
 * next one. mPage is the shared paging state: getRequestParams reads it to choose the page number,
 * so each response moves the following request forward.
 */
package com.brabevia.mimi.fragment;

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
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyRedPacketHistoryFragment extends BaseListFragment implements XListView.IXListViewListener{

	/**
	 * Tag given to loadData and matched in userDoInUI so the list response is routed back to the
	 * parsing code.
	 */
	private static final int ASYNC_GET_REDPACKET_LIST = 1001;

	@ViewInject(android.R.id.list)
	private XListView mListView;
	
	@ViewInject(R.id.topbar)
	private View titleBar;

	private RequestParams mRequestParams;

	private BaseAdapter mAdapter;

	private MiMiApplication mMiMiApplication = MiMiApplication.getInstance();

	private BitmapUtils mBitmapUtils = MiMiApplication.getGlobalBitmapUtils();
	
	/**
	 * Last page descriptor from the server; it stays null until the first parsed response, which
	 * is what makes the first request ask for page 1.
	 */
	private PageModel mPage;
	
	/**
	 * Accumulates rows across pages and is never cleared here, so every load appends; the adapter
	 * indexes into it directly.
	 */
	private List<RedPacketModel> mRedPackets = new ArrayList<RedPacketModel>();
	
	private TitleBarViewControllerNew titleBarViewController;
	
	@ViewInject(R.id.loadfailed)
	private LinearLayout loadfailed;

	@ViewInject(R.id.loadfailed_msg)
	private TextView loadfailed_msg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created in onCreate so it already exists when onCreateView attaches it to the list.
		mAdapter = new BaseAdapter() {
			class ViewHolder {
				private View view;
				@ViewInject(R.id.iv_avatar)
				private ImageView  iv_avatar;
				@ViewInject(R.id.tv_name)
				private TextView  tv_name;
				@ViewInject(R.id.tv_time)
				private TextView  tv_time;
				@ViewInject(R.id.tv_content)
				private TextView  tv_content;
				@ViewInject(R.id.tv_price)
				private TextView  tv_price;
				@ViewInject(R.id.tv_count)
				private TextView  tv_count;
				@ViewInject(R.id.btn_get_already)
				private Button  btn_get_already;

				public ViewHolder(View view) {
					this.view = view;
					ViewUtils.inject(this, view);
				}
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				// Only a fresh row is inflated and injected; a recycled row already carries its
				// holder in the tag, so the cast below works in both cases.
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.my_red_packet_item, null);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				}

				holder = (ViewHolder) convertView.getTag();
				RedPacketModel mRedPocket = mRedPackets.get(position);

				// 显示数据
				holder.tv_name.setText(mRedPocket.getNickname());
				holder.tv_content.setText(mRedPocket.getObjectName());
				holder.tv_price.setText(mRedPocket.getOrderPrice());
				holder.tv_count.setText(mRedPocket.getCommPrice() + "个");
				holder.tv_time.setText(mRedPocket.getAddTime());
				
				// Only status "1" and "2" set a label; any other status keeps the button's current
				// text, while the button is made visible for every row.
				if("1".equals(mRedPocket.getStatus())){
					holder.btn_get_already.setText("已领取");
				}else if("2".equals(mRedPocket.getStatus())){
					holder.btn_get_already.setText("已过期");
				}
				holder.btn_get_already.setVisibility(View.VISIBLE);
				//加载头像
				mBitmapUtils.display(holder.iv_avatar, mRedPocket.getImgUrl());
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				// Returns null for every position, so code needing a row's model must read
				// mRedPackets by position.
				return null;
			}

			@Override
			public int getCount() {
				return mRedPackets==null?0:mRedPackets.size();
			}
		};

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.old_fragment_list, null);
		ViewUtils.inject(this, view);
		initTiltleBar();
		// Starts the page-1 request before the list is configured; pull-to-load stays off until a
		// response reports another page.
		onLoadMore();
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		setListAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		return view;
	}

	private void initTiltleBar(){
		titleBar.setVisibility(View.VISIBLE);
		titleBarViewController = new TitleBarViewControllerNew(titleBar);
		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		titleBarViewController.title.setText("历史红包");
		titleBarViewController.title.setVisibility(View.VISIBLE);
		
	}
	private RequestParams getRequestParams(){
		RequestParams requestParams = new RequestParams();
		
		// Before any response this sends "1"; after a response whose getNextPage() returns 3, the
		// next request sends "3". The condition value is fixed at "1".
		requestParams.addBodyParameter("page", mPage==null?"1":""+mPage.getNextPage());
		requestParams.addBodyParameter("condition", "1");
		
		return requestParams;
	}
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTaskHandler, CommonRespInfo resp) {
		if(async_tag == ASYNC_GET_REDPACKET_LIST){
			// Parsing runs only when the shared error check passes; otherwise the server message
			// is toasted if a response exists.
			if(commonHandleHttpError(httpTaskHandler, resp)){
				try {
					mPage = JSON.parseObject(resp.data, PageModel.class);
					List<RedPacketModel> temp = JSON.parseArray(mPage.getList(), RedPacketModel.class);
					if (temp != null) {
						mRedPackets.addAll(temp);
					}
					// Emptiness is judged on the accumulated list, so an empty later page keeps
					// earlier rows on screen.
					if (mRedPackets.size() == 0) {
						mListView.setVisibility(View.GONE);
						loadfailed.setVisibility(View.VISIBLE);
						loadfailed_msg.setVisibility(View.VISIBLE);
						loadfailed_msg.setText("暂时还没有红包领取记录哦~");
					}else{
						mListView.setVisibility(View.VISIBLE);
						loadfailed.setVisibility(View.GONE);
						loadfailed_msg.setVisibility(View.GONE);
					}
					mAdapter.notifyDataSetChanged();
					// 是否有下一页
					if (mPage.hasNextPage()) {
						mListView.setPullLoadEnable(true);
					} else {
						mListView.setPullLoadEnable(false);
					}
				} catch (Exception e) {
					if (mRedPackets.size() == 0) {
						mListView.setVisibility(View.GONE);
						loadfailed.setVisibility(View.VISIBLE);
						loadfailed_msg.setVisibility(View.VISIBLE);
						loadfailed_msg.setText("加载失败");
					} else {
						showToast("加载失败");
					}
					return;
				}
			}else if (resp != null) {
				showToast(resp.respMsg);
			}
		}
	}

	/**
	 * Left empty because pull-to-refresh is disabled in onCreateView.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Rebuilt on each call so the page number reflects the latest mPage.
		mRequestParams = getRequestParams();
		// The fifth argument is true only while no rows have been loaded yet.
		loadData(ASYNC_GET_REDPACKET_LIST, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/redPacket", mRequestParams, mRedPackets.size()>0?false:true,true);
	}

}
