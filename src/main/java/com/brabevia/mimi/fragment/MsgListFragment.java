/*
 * Shows one category of messages as a paged list, with the category read from the hosting
 * activity's "MsgType" extra. That value selects the adapter, the title and the msgType request
 * parameter, and decides what happens when a row is tapped. onLoadMore posts page requests whose
 * responses reach userDoInUI, where rows are appended. Tapping a row sends a mark-read request and
 * opens a screen chosen by category and redirect fields. For category "4", the screen is chosen
 * only after a second request loads the user's membership flag; msgJudge carries the tapped
 * message until that response arrives and judgeRedirect runs.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.adapters.MsgActAdapter;
import com.brabevia.mimi.adapters.MsgCircleAdapter;
import com.brabevia.mimi.adapters.MsgOrderAdapter;
import com.brabevia.mimi.adapters.MsgRedPacketAdapter;
import com.brabevia.mimi.adapters.MsgSystemAdapter;
import com.brabevia.mimi.adapters.MsgTrendsAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.CircleModel;
import com.brabevia.mimi.model.MsgModel;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class MsgListFragment extends BaseListFragment implements XListView.IXListViewListener{

    @ViewInject(R.id.title_bar) private View titleBarView;
    private TitleBarViewControllerNew titleBarViewController;

    @ViewInject(android.R.id.list) private XListView xListView;
	private BaseAdapter mAdapter ;
	private MiMiApplication mMiMiApplication = MiMiApplication.getInstance();
	/**
	 * Category key from the intent; the code handles the values "1" to "7", and any other value
	 * matches no branch in the methods below.
	 */
	private String mMsgType = null;
	@ViewInject(R.id.no_data_wrap) private LinearLayout no_data_wrap;
	@ViewInject(R.id.no_data_content) private TextView no_data_content;
	private PageModel mPage = null;
	private List<MsgModel> mMsgDatas = new ArrayList<MsgModel>();
    private Boolean isShowDialog = true;
    private Boolean isClear = false;
    /**
     * Membership flag from the last ASYNC_GET_CIRCLE_ISADD response; it starts at "-1", which
     * matches none of the "0"/"1" checks in judgeRedirect, and it keeps its value across taps.
     */
    private String isAdd = "-1";
    /**
     * Message tapped in category "4", held until the membership response arrives so judgeRedirect
     * can use it.
     */
    private MsgModel msgJudge = null;
    private CircleModel circlemodel = null;
    private static final int ASYNC_GET_NEW_MSG = 0;
    private static final int ASYNC_SET_MSG_READ = 1;
    private static final int ASYNC_GET_CIRCLE_ISADD = 2;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.msg_list, null);
		
		ViewUtils.inject(this, view);
		// Read before initTitleBar and initAdapter, which both branch on it.
		mMsgType = getActivity().getIntent().getStringExtra("MsgType");
		Log.i("ID", " 获取消息类型="+"mMsgType==>"+mMsgType);
		initTitleBar();

        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        initAdapter();
        xListView.setAdapter(mAdapter);
        
        // First load: mPage is null, so getRequestParams sends page "1".
        onLoadMore();
        Log.i("ID", "消息列表===>");
        return view;
	}
	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
		try{
	        // Offset by one for the list header, as in the friend list.
	        MsgModel msg = (MsgModel) mMsgDatas.get(position - 1);
	        // The read request is sent for every tapped row, even one whose isRedirect is "0" and
	        // does not navigate.
	        cancleRedPoint(msg);
	        Log.i("ID", "msg====>"+msg);
	        Log.i("ID", "msg.getIsRedirect()====>"+msg.getIsRedirect());
	        // isRedirect "0" skips both navigation and the local status update; categories "5",
	        // "6" and "7" also require isRedirect "1" before they navigate.
	        if(!msg.getIsRedirect().equals("0")){
		        // Category "1" opens a web-style page only when the redirect URL is non-blank
		        // after trimming.
		        if ("1".equals(mMsgType)) {
		        	if(msg.getRedirectUrl()!=null&&!"".equals(msg.getRedirectUrl().trim())){
		        		Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), MsgSystemSpecial.class);
		        		intent.putExtra("url", msg.getRedirectUrl());
		        		startActivity(intent);
		        	}
		        }else if ("2".equals(mMsgType)) {// 动态
		            Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), MyTrendsFragment.class);
		            intent.putExtra("id", msg.getObjectId());
		            Log.i("tag", "msg.getObjectId()="+msg.getObjectId());
		            startActivity(intent);
		        }else if ("3".equals(mMsgType)) {
		        }else if ("5".equals(mMsgType)) {
		        	// Category "5" uses redirectTag: "1" opens activity details, "2" opens the
		        	// member list with IS_MY_ACT "true"; other tags do nothing.
		        	if("1".equals(msg.getIsRedirect())){
		        		if("1".equals(msg.getRedirectTag())){
		        			Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), ActDetailFragmentNew.class);
		        			intent.putExtra("id", msg.getObjectId());
							startActivity(intent);
		        		}else if("2".equals(msg.getRedirectTag())){
		        			Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), ActMemberFragment.class);
		        			intent.putExtra("IS_MY_ACT", "true");
		        			intent.putExtra("id", msg.getObjectId());
		        			startActivity(intent);
		        		}
		        	}
		        }else if ("6".equals(mMsgType)) {
		        	if("1".equals(msg.getIsRedirect())){
			        	Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), MyOrderDetailFragment.class);
			            intent.putExtra("ORDER_STATUS", "");
			            intent.putExtra("id", msg.getObjectId());
			            startActivity(intent);
		        	}
		        }else if ("4".equals(mMsgType)) {
		        	Log.i("ID", "msg.getRedirectTag()===>"+msg.getRedirectTag());
		        	// the redirect is decided once the membership state has been loaded
		        	getCircleIsAddTag(msg);
		        	
		        }else if ("7".equals(mMsgType)) {
		        	if("1".equals(msg.getIsRedirect())){
			            Intent intentToMyRedPacket = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), MyRedPacketFragment.class);
					    startActivity(intentToMyRedPacket);
		        	}
		        }
		        // The row is marked "1" in memory; the redraw happens when the ASYNC_SET_MSG_READ
		        // response arrives.
		        mMsgDatas.get(position-1).setStatus("1");
	        }
		}catch(Exception e){
		
		}
    }
	
	private void cancleRedPoint(MsgModel msg){
		// Sent with no dialog; because loadData's last argument here is false, it differs from the
		// list load, which passes true.
		RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("id", msg.getId());
        loadData(ASYNC_SET_MSG_READ, HttpRequest.HttpMethod.POST, "http://api.example/mobile/msg/setMsgRead", requestParams, false, false);
	}
	/**
	 * Chooses the circle screen from redirectTag and the loaded isAdd flag; nothing happens unless
	 * isRedirect is "1".
	 */
	private void judgeRedirect(MsgModel msg){
		if("1".equals(msg.getIsRedirect())){
        	// This branch is checked first, so isAdd "0" opens circle details for any tag; for
        	// example, tag "4" with isAdd "0" goes here, not to the chat.
        	if("1".equals(msg.getRedirectTag())||isAdd.equals("0")){//进入俱乐部详情
	            Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), CircleDetailFragmentNew.class);
	            Bundle args = new Bundle();
	            args.putString("TAG_ARG_CIRCLE_ID", msg.getObjectId());
	            args.putString("circleHeadUrl", msg.getRedirectUrl());
	            args.putString("FromTag", "MsgListFragment");
	            intent.putExtra("FRAGMENT_ARGUMENTS", args);
	            intent.putExtra("isMyJoin", "0");
	            startActivity(intent);
        	}else if("2".equals(msg.getRedirectTag())){
        		Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), CircleMemberFragmentNew.class);
                CircleModel mCircle = new CircleModel();
                mCircle.setId(msg.getObjectId());
                Log.i("ID", "MsgListFragment=mCircle==setId====>"+msg.getObjectId());
                Bundle args = new Bundle();
                args.putSerializable("TAG_ARG_CIRCLE", mCircle);
                args.putInt("TAG_ARG_FROM_TYPE", 1);
                intent.putExtra("FRAGMENT_ARGUMENTS", args);
                startActivity(intent);
        	}else if("3".equals(msg.getRedirectTag())){
        		
        	}else if("4".equals(msg.getRedirectTag())&&isAdd.equals("1")){
            	Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), CircleChatFragment.class);
                intent.putExtra("isMyJoin", "1");
                intent.putExtra("circleId", msg.getObjectId());
                intent.putExtra("groupName", msg.getTypeName());
                startActivity(intent);
        	}
        }
	}
	/**
	 * Stores the message and requests page 1 of the group's messages; only the currentUser part of
	 * the response is used, in userDoInUI.
	 */
	private void getCircleIsAddTag(MsgModel msg){
		msgJudge = msg;
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("page", "1");
		requestParams.addBodyParameter("token", MiMiApplication.getInstance().getToken());
		requestParams.addBodyParameter("groupId", msg.getObjectId());
		loadData(ASYNC_GET_CIRCLE_ISADD, HttpRequest.HttpMethod.POST, "http://api.example/mobile/group/groupMsgList", requestParams, true, false);
		
	}
    
    /**
     * Category "3" and unknown categories leave mAdapter unset.
     */
    private void initAdapter(){
		if ("1".equals(mMsgType)) {//系统消息
			mAdapter = new MsgSystemAdapter(getActivity(), mMsgDatas);
		}else if ("2".equals(mMsgType)) {//动态消息
			mAdapter = new MsgTrendsAdapter(getActivity(), mMsgDatas);
		}else if ("3".equals(mMsgType)) {
		}else if ("5".equals(mMsgType)) {//活动消息
			mAdapter = new MsgActAdapter(getActivity(), mMsgDatas);
		}else if ("6".equals(mMsgType)) {//订单消息
			mAdapter = new MsgOrderAdapter(getActivity(), mMsgDatas);
		}else if ("4".equals(mMsgType)) {//圈子消息
			mAdapter = new MsgCircleAdapter(getActivity(), mMsgDatas);
		}else if ("7".equals(mMsgType)) {//红包消息
			mAdapter = new MsgRedPacketAdapter(getActivity(), mMsgDatas);
		}
    }
	
	public void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
        titleBarViewController.back.setVisibility(View.VISIBLE);
        titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
        
        // Category "3" and unknown categories leave the title text unchanged; the title is still
        // made visible below.
        if ("1".equals(mMsgType)) {//系统消息
        	titleBarViewController.title.setText("系统消息");
		}else if ("2".equals(mMsgType)) {//动态消息
			titleBarViewController.title.setText("动态消息");
		}else if ("3".equals(mMsgType)) {
		}else if ("5".equals(mMsgType)) {//活动消息
			titleBarViewController.title.setText("活动消息");
		}else if ("6".equals(mMsgType)) {//订单消息
			titleBarViewController.title.setText("订单消息");
		}else if ("4".equals(mMsgType)) {//圈子消息
			titleBarViewController.title.setText("圈子消息");
		}else if ("7".equals(mMsgType)) {//红包消息
			titleBarViewController.title.setText("红包消息");
		}
        titleBarViewController.title.setVisibility(View.VISIBLE);
	}
	
	@Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask, BaseListFragment.CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_GET_NEW_MSG) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
	            try {
	                // Unlike the friend list, this list has no reset flag, so each page response
	                // is appended to the rows already shown.
	                mPage = JSON.parseObject(commonRespInfo.data, PageModel.class);
	                List<MsgModel> list = JSON.parseArray(mPage.getList(), MsgModel.class);
	                mMsgDatas.addAll(list);
	                Log.i("ID", "list=MsgListFragment=List<MsgModel>====>"+list.toString());
                	Log.i("ID", "mMsgDatas=MsgListFragment=====>"+mMsgDatas.size());
	                // The adapter is notified only when rows exist; when the list is empty it is
	                // hidden instead.
	                if(mMsgDatas.size() == 0){
                        xListView.setVisibility(View.GONE);
                        no_data_wrap.setVisibility(View.VISIBLE);
	                }else{
	                    xListView.setVisibility(View.VISIBLE);
	                    no_data_wrap.setVisibility(View.GONE);
	                    mAdapter.notifyDataSetChanged();
	                }
	                // Cleared only after a successful parse, so a failed first load keeps showing
	                // the dialog on later loads.
	                isShowDialog = false;
	                if(mPage.hasNextPage()){
	                    xListView.setPullLoadEnable(true);
	                }else{
	                    xListView.setPullLoadEnable(false);
	                }
	            } catch (Exception e) {
	                xListView.setVisibility(View.GONE);
	                no_data_wrap.setVisibility(View.VISIBLE);
	                no_data_content.setText(R.string.no_data);
	            }
	        } else {
                xListView.setVisibility(View.GONE);
                no_data_wrap.setVisibility(View.VISIBLE);
                no_data_content.setText(R.string.no_data);
	        }
		} else if(async_tag == ASYNC_SET_MSG_READ) {
			// Runs on any mark-read response, success or not, to redraw the status set in
			// onListItemClick.
			mAdapter.notifyDataSetChanged();
		} else if(async_tag == ASYNC_GET_CIRCLE_ISADD){
			// Parses currentUser from the group page, stores its isAdd and then resolves the
			// tapped message's redirect; if the common error check fails, no screen opens.
			if(commonHandleHttpError(httpTask, commonRespInfo)){
				PageModel mPageModule;
				mPageModule = JSON.parseObject(commonRespInfo.data, PageModel.class);
				UserModel currentUser = JSON.parseObject(mPageModule.getCurrentUser(), UserModel.class);
				isAdd = currentUser.getIsAdd();
				Log.i("ID", "isAdd====>"+isAdd);
				judgeRedirect(msgJudge);
			}
		}
	}


	@Override
	public void onRefresh() {
	}
	@Override
	public void onLoadMore() {
	    xListView.setVisibility(View.VISIBLE);
	    no_data_wrap.setVisibility(View.GONE);
		RequestParams params = getRequestParams();
		loadData(ASYNC_GET_NEW_MSG, HttpRequest.HttpMethod.POST, "http://api.example/mobile/msg/msgListByType", params, isShowDialog, true);
	}

	private RequestParams getRequestParams(){
		RequestParams params = new RequestParams();
		// Example: no page yet sends "1"; after a response with next page 3, the next call sends
		// "3".
		params.addBodyParameter("page", mPage == null ? "1" : mPage.getNextPage().toString());
		params.addBodyParameter("userId", mMiMiApplication.getUser_2().getUserId());
		// msgType repeats mMsgType for each of "1" to "7"; unlike the adapter and title, category
		// "3" still sends its value, and an unknown category sends no msgType.
		if ("1".equals(mMsgType)) {//系统消息
			params.addBodyParameter("msgType", "1");
		}else if ("2".equals(mMsgType)) {//动态消息
			params.addBodyParameter("msgType", "2");
		}else if ("3".equals(mMsgType)) {
			params.addBodyParameter("msgType", "3");
		}else if ("5".equals(mMsgType)) {//活动消息
			params.addBodyParameter("msgType", "5");
		}else if ("6".equals(mMsgType)) {//订单消息
			params.addBodyParameter("msgType", "6");
		}else if ("4".equals(mMsgType)) {//圈子消息
			params.addBodyParameter("msgType", "4");
		}else if ("7".equals(mMsgType)) {//红包消息
			params.addBodyParameter("msgType", "7");
		}
		return params;
	}
	
}
