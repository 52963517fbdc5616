/*
 * Shows a paged, pull-to-refresh list of system messages, marks each one read when it is tapped,
 * and opens its detail screen. Paging runs through mPage and isClear: onStart and onRefresh reset
 * both and call onLoadMore, which posts page 1 or the next page, and userDoInUI then replaces or
 * appends mSystemMessages. The adapter, built in onCreate, draws each message's read state, time
 * and content. It passes the content through full2HalfChange to turn full-width characters into
 * their ordinary forms.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.CheckNetwork;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.SystemMsgModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.widget.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class MsgSystemFragment extends BaseListFragment implements XListView.IXListViewListener{
	private static final int ASYNC_NUM_MSG_SYSTEM_LIST = 10002;
	@ViewInject(android.R.id.list)
	private XListView mXListView;
	@ViewInject(R.id.view_title_bar_ref)
	private View viewTitleBar;
	private PageModel mPage;
	private BaseAdapter mMessageAdapter;
	private List<SystemMsgModel> mSystemMessages = new ArrayList<SystemMsgModel>();
	private boolean isClear = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.old_x_list, null);
		ViewUtils.inject(this, view);
		viewTitleBar.setVisibility(View.GONE);
		mXListView.setPullRefreshEnable(true);
		mXListView.setPullLoadEnable(false);
		mXListView.setXListViewListener(this);
		mPage = null;
		mSystemMessages.clear();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	@Override
	public void onStart() {
		super.onStart();
		mPage = null;
		isClear = true;
		onLoadMore();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment in onCreate. It reads mSystemMessages directly, so a refresh
		// only needs to clear or extend that list and then call notifyDataSetChanged.
		mMessageAdapter=new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are inflated once and then reuse the holder stored in the tag, so the three
				// text views are looked up only on inflation.
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.msg_system_item, null);
					MemberMessageViewHolder memberMessageViewHolder = new MemberMessageViewHolder(convertView);
					convertView.setTag(memberMessageViewHolder);
				}
				MemberMessageViewHolder holder = (MemberMessageViewHolder) convertView.getTag();
				SystemMsgModel message = mSystemMessages.get(position);
				// Status "0" is drawn as unread in the price color; any other value, including
				// null, is drawn as read.
				if("0".equals(message.getStatus())){
					holder.tvMessageStatus.setText("未读");
					holder.tvMessageStatus.setTextColor(getActivity().getResources().getColor(R.color.list_price));
				}else{
					holder.tvMessageStatus.setText("已读");
					holder.tvMessageStatus.setTextColor(getActivity().getResources().getColor(R.color.list_details));
				}
				try {
					holder.tvMessageContent.setText(full2HalfChange(message.getContent()));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				holder.tvAddtime.setText(message.getAddTime());
				
				return convertView;
			}
			
			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			// getItem and getItemId carry no data; row data is read from mSystemMessages by
			// position.
			@Override
			public Object getItem(int position) {
				return null;
			}
			
			@Override
			public int getCount() {
				return mSystemMessages == null ? 0 : mSystemMessages.size();
			}
			class MemberMessageViewHolder {
				public View view;
				@ViewInject(R.id.tv_message_statue)
				public TextView tvMessageStatus;
				@ViewInject(R.id.tv_message_content)
				public TextView tvMessageContent;
				@ViewInject(R.id.tv_addtime)
				public TextView tvAddtime;
				public MemberMessageViewHolder(View view) {
					this.view = view;
					ViewUtils.inject(this, view);
				}
			};
		};
		setListAdapter(mMessageAdapter);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (!CheckNetwork.checkNetworkAvailable(getActivity())) {
			showToast("亲，没联网哦");
		} else {
			// The tapped row is restyled as read at once, without waiting for a redraw. The model
			// is updated below so that a redrawn row also stays read.
			TextView tv = (TextView) v.findViewById(R.id.tv_message_statue);
			tv.setText("已读");
			Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), MsgSystemDetailFragment.class);
			tv.setTextColor(getActivity().getResources().getColor(R.color.list_details));
			intent.putExtra("id", mSystemMessages.get(position-1).getId());
			// The old status goes into the intent before the model is set to "1", so the detail
			// screen still sees "0" for a message that was unread.
			intent.putExtra("status", mSystemMessages.get(position-1).getStatus());
			mSystemMessages.get(position-1).setStatus("1");
			startActivity(intent);
		}
	}
	
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask, BaseListFragment.CommonRespInfo commonRespInfo) {
		switch (async_tag) {
		case ASYNC_NUM_MSG_SYSTEM_LIST:
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				mPage = JSON.parseObject(commonRespInfo.data,PageModel.class);
				List<SystemMsgModel> messages = JSON.parseArray(mPage.getList(),SystemMsgModel.class);
				if (isClear) {
					mSystemMessages.clear();
					isClear = false;
				}
				mSystemMessages.addAll(messages);
				mMessageAdapter.notifyDataSetChanged();
				if (mPage.hasNextPage()) {
					mXListView.setPullLoadEnable(true);
				} else {
					mXListView.setPullLoadEnable(false);
				}
			}
			// Runs whether or not the reply passed the common check, so the refresh indicator
			// stops on failure too.
			mXListView.stopRefresh();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		mPage = null;
		isClear = true;
		onLoadMore();
	}

	@Override
	public void onLoadMore() {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("page", String.valueOf((mPage==null?1:mPage.getNextPage())));
		loadData(ASYNC_NUM_MSG_SYSTEM_LIST, HttpRequest.HttpMethod.POST, "http://app.example/mobile/msg/systemList",requestParams, false, true);
	}
	/**
	 * Walks the string one char at a time and builds the result in outStrBuf; a null input throws
	 * on the first length call.
	 */
	public static final String full2HalfChange(String QJstr) throws UnsupportedEncodingException  
    {  
        StringBuffer outStrBuf = new StringBuffer("");  
          
        String Tstr = "";  
        byte[] b = null;  
          
        for (int i = 0; i < QJstr.length(); i++)  
        {  
            Tstr = QJstr.substring(i, i + 1);  
            // Surrogate halves are copied untouched, so pairs such as emoji are not split into
            // separately encoded halves.
            if (Character.isHighSurrogate(Tstr.charAt(0)) || Character.isLowSurrogate(Tstr.charAt(0))) {
                outStrBuf.append(Tstr);
                continue;
            }
            //全角空格替换为半角空格  
            if(Tstr.equals("　")){  
                outStrBuf.append(" ");  
                continue;  
            }  
            // The "unicode" charset encodes big-endian UTF-16 with a two-byte byte-order mark, so
            // b[2] and b[3] are the high and low bytes of this char.
            b = Tstr.getBytes("unicode");  
            if (b[2] == -1)  
            {  
                //全角字符unicode第2位是-1  
                b[3] = (byte) (b[3] + 32);  
                b[2] = 0;  
                outStrBuf.append(new String(b, "unicode"));  
                
            } else{  
                 outStrBuf.append(Tstr);  
            }  
        }  
          
        return outStrBuf.toString();  
    }  

}
