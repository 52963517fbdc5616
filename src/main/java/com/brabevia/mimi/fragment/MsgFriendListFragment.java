/*
 * Shows the current user's friend conversations as a paged list and lets a long press delete one.
 * onCreateView wires the XListView to a MsgFriendAdapter backed by mMsgDatas and calls onLoadMore,
 * which posts a page request through the base class's loadData. The response comes back to
 * userDoInUI under the ASYNC_GET_MSG tag, where the page is parsed and appended, and the empty
 * view and pull-to-load are updated. A confirmed long press posts a delete under ASYNC_DEL_MSG. On
 * success code "1" the isClear flag makes the next load ask for page 1 and replace the list
 * instead of appending to it.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.brabevia.mimi.SweetAlert.SweetAlertDialog;
import com.brabevia.mimi.adapters.MsgFriendAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.UserModelNew;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class MsgFriendListFragment extends BaseListFragment implements XListView.IXListViewListener,AdapterView.OnItemLongClickListener{

    @ViewInject(R.id.title_bar) private View titleBarView;
    private TitleBarViewControllerNew titleBarViewController;

    @ViewInject(android.R.id.list) private XListView xListView;
	private BaseAdapter mAdapter ;
	private MiMiApplication mMiMiApplication = MiMiApplication.getInstance();
	@ViewInject(R.id.no_data_wrap) private LinearLayout no_data_wrap;
	@ViewInject(R.id.no_data_content) private TextView no_data_content;
	/**
	 * Last page returned by the server, or null before the first response; onLoadMore asks for its
	 * next page, so this acts as the paging cursor.
	 */
	private PageModel mPage = null;
	private List<UserModelNew> mMsgDatas = new ArrayList<UserModelNew>();
    /**
     * Passed to loadData as the loading-dialog flag; it is cleared after the first response that
     * passes commonHandleHttpError, so only the first list load shows the dialog.
     */
    private Boolean isShowDialog = true;
    /**
     * Set after a successful delete and read by both onLoadMore (request page 1) and userDoInUI
     * (clear the rows before adding); it is reset only once a reload has parsed successfully.
     */
    private Boolean isClear = false;
    private static final int ASYNC_GET_MSG = 0;
    private static final int ASYNC_DEL_MSG = 1;

    /**
     * Request code for opening a chat; onActivityResult does not check it and redraws the list on
     * any result.
     */
    private static final int REQUEST_CODE = 100; 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.msg_list, null);
		
		ViewUtils.inject(this, view);
		initTitleBar();
		

        // Both pull gestures start off; pull-to-load is enabled later by userDoInUI only when the
        // server reports another page.
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        mAdapter = new MsgFriendAdapter(getActivity(), mMsgDatas);
        xListView.setAdapter(mAdapter);
        xListView.setOnItemLongClickListener(this);

        // With mPage still null and isClear false, this first call requests page "1".
        onLoadMore();

        return view;
	}
	
	@Override
    public void onStart() {
        super.onStart();
	}
	
	public void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
        titleBarViewController.title.setText("好友消息");
        titleBarViewController.title.setVisibility(View.VISIBLE);
        titleBarViewController.back.setVisibility(View.VISIBLE);
        titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}
	
	
	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
	    // list positions are offset by the list header
	    Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), ChatFragmentNew.class);
	    // Marks the row's status as "1" in memory before opening the chat; the adapter redraws it
	    // in onActivityResult when the chat returns.
	    mMsgDatas.get(position-1).setStatus("1");
	    intent.putExtra("friendId", mMsgDatas.get(position-1).getId());
	    startActivityForResult(intent, REQUEST_CODE);
    }
	
    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask, BaseListFragment.CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_GET_MSG) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
	            try {
	                isShowDialog = false;
	                // Both parse steps run inside the try, so malformed page data falls through to
	                // the catch and shows the no-data view.
	                mPage = JSON.parseObject(commonRespInfo.data, PageModel.class);
	                List<UserModelNew> list = JSON.parseArray(mPage.getList(), UserModelNew.class);
	                // The rows are cleared only after the new page has parsed, so a failed reload
	                // keeps the old rows and leaves isClear set for the next attempt.
	                if(isClear){
	                    mMsgDatas.clear();
	                    isClear = false;
	                }
	                mMsgDatas.addAll(list);
	                mAdapter.notifyDataSetChanged();
	                // The empty check uses the whole accumulated list, not just this page, so an
	                // empty later page still keeps the list visible.
	                if(mMsgDatas.size() == 0){
                        xListView.setVisibility(View.GONE);
                        no_data_wrap.setVisibility(View.VISIBLE);
	                }else{
	                    xListView.setVisibility(View.VISIBLE);
	                    no_data_wrap.setVisibility(View.GONE);
	                }
	                // Pull-to-load follows the server's paging flag; for example, page 2 of 2
	                // turns it off, and onLoadMore is then not triggered by the list.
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
		} else if(async_tag == ASYNC_DEL_MSG) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                // Only respCode "1" triggers the reload; any other code that passed the common
                // error check leaves the list as it is.
                if("1".equals(commonRespInfo.respCode)){
                    isClear = true;
                    onLoadMore();
                }
            }
		}
	}


	@Override
	public void onRefresh() {
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Redraw only, with no reload, so the in-memory status change made before opening the chat
        // becomes visible.
        mAdapter.notifyDataSetChanged();
    }

	@Override
	public void onLoadMore() {
	    xListView.setVisibility(View.VISIBLE);
	    no_data_wrap.setVisibility(View.GONE);
        RequestParams requestParams = new RequestParams();
        // After a delete, the list is fetched again from page 1 rather than the next page. The
        // list then holds page 1, and later pages load again through pull-to-load.
        if(isClear){
            requestParams.addBodyParameter("page", "1");
        }else{
            // Example: the first call sends "1"; after page 1 arrives with next page 2, the next
            // call sends "2".
            requestParams.addBodyParameter("page", mPage == null ? "1" : mPage.getNextPage().toString());
        }
        // The user id comes from the application singleton; the request is built without checking
        // whether a user is set.
        requestParams.addBodyParameter("userId", mMiMiApplication.getUser_2().getUserId());

        loadData(ASYNC_GET_MSG, HttpRequest.HttpMethod.POST, "http://api.example/mobile/msg/friendMsgList", requestParams, isShowDialog, true);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
	    // Same header offset as in item clicks; the row is captured as final so the confirm
	    // listener can read its id and nickname later.
	    final UserModelNew currentMesg = mMsgDatas.get(position - 1);
	    new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
        .setTitleText("确定删除与"+currentMesg.getNickname()+"的会话么？")
        .setConfirmText("是的")
        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog dialog) {
                RequestParams requestParams = new RequestParams();
                requestParams.addBodyParameter("userId", MiMiApplication.getInstance().getUser_2().getUserId());
                Log.i("tag", "userId="+MiMiApplication.getInstance().getUser_2().getUserId());
                requestParams.addBodyParameter("friendId", currentMesg.getId());
                Log.i("tag", "friendId="+currentMesg.getId());
                // The delete always shows the loading dialog, and the confirm dialog closes as
                // soon as the request is queued; the list changes only when userDoInUI receives
                // the response.
                loadData(ASYNC_DEL_MSG, HttpRequest.HttpMethod.POST, "http://api.example/mobile/msg/delFriendChatRecord", requestParams, true, true);
                dialog.dismiss();
            }
        }).setCancelText("不删")
        .showCancelButton(true)
        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        }).show();
	  // Returning true consumes the long press, so it does not also trigger a normal item click.
	  return true;
	}


}
