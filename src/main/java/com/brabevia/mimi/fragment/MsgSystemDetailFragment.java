/*
 * Shows one system message, fetched by the id in the hosting activity's intent, and lets the user
 * accept or dismiss it when it is an invitation. onCreateView injects the views, wires the title
 * bar and buttons, then posts the detail request. userDoInUI fills in the time and content, and it
 * reveals the button row only when the intent's status is "0" and the message type is "1".
 * Accepting posts the message id and hides the row when the reply's respCode is "1"; dismissing
 * only hides the row on screen.
 */
package com.brabevia.mimi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.SystemMsgModel;
import com.brabevia.mimi.viewcontroller.TitleBarViewController;
import com.brabevia.mimi.widget.NsTextView;

public class MsgSystemDetailFragment extends BaseFragment {
	/**
	 * The two tags let userDoInUI tell the detail reply apart from the accept reply.
	 */
	private static final int ASYNC_GET_SYSTEM_MESSAGE_DRTAIL = 0;
	private static final int ASYNC_AGREE_JOIN_CIRCLE = 1;
	@ViewInject(R.id.view_title_bar)
	private View view_title_bar;
	@ViewInject(R.id.tv_addtime)
	private TextView tv_addtime;
	@ViewInject(R.id.tv_message_content)
	private NsTextView tv_message_content;
	@ViewInject(R.id.rl_circle_btn)
	private RelativeLayout rl_circle_btn;
	@ViewInject(R.id.circle_btn_agree)
	private Button circle_btn_agree;
	@ViewInject(R.id.circle_btn_reject)
	private Button circle_btn_reject;
	@ViewInject(R.id.ll_message_detail)
	private LinearLayout ll_message_detail;
	/**
	 * Starts as an empty model and is replaced when the detail reply parses, so the accept request
	 * carries the loaded id only after that reply has arrived.
	 */
	private SystemMsgModel message=new SystemMsgModel();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.msg_system_detail, null);
		ViewUtils.inject(this, view);
		RequestParams params=new RequestParams();
		params.addBodyParameter("id", getActivity().getIntent().getStringExtra("id"));
		initTitleBar();
		setListener();
		loadData(ASYNC_GET_SYSTEM_MESSAGE_DRTAIL, HttpRequest.HttpMethod.POST, "http://app.example/mobile/msg/msgInfo", params, true, true);
		return view;
	}
	public void initTitleBar() {
		TitleBarViewController titleBarViewController = new TitleBarViewController(view_title_bar);
		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.tvTitle.setText("系统消息");
		titleBarViewController.tvTitle.setVisibility(View.VISIBLE);
		titleBarViewController.ivBack.setVisibility(View.VISIBLE);
		titleBarViewController.ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		
	}
	private void setListener() {
		circle_btn_agree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				RequestParams params=new RequestParams();
				params.addBodyParameter("msgId", message.getId());
				loadData(ASYNC_AGREE_JOIN_CIRCLE, HttpRequest.HttpMethod.POST, "http://app.example/mobile/group/agreeJoinGroup", params, true, true);
			}
		});
		circle_btn_reject.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// No request is sent; the button row is only hidden on this screen.
				showToast("已忽略该圈子的邀请。");
				rl_circle_btn.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
		switch (async_tag) {
		case ASYNC_GET_SYSTEM_MESSAGE_DRTAIL:
			if(commonHandleHttpError(httpTask, commonRespInfo)){
				message=JSON.parseObject(commonRespInfo.data,SystemMsgModel.class);
				tv_addtime.setText(message.getAddTime());
				tv_message_content.setText(message.getContent());
				// The status extra is the list item's status from before the click, so "0" means
				// the message was unread when it was opened. Both conditions must hold for the
				// buttons to show.
				if("0".equals(getActivity().getIntent().getStringExtra("status")) && "1".equals(message.getMsgType())){
					rl_circle_btn.setVisibility(View.VISIBLE);
				}
			}
			break;
		case ASYNC_AGREE_JOIN_CIRCLE:
			// Success needs both a passing common check and respCode "1"; otherwise the buttons
			// stay visible.
			if(commonHandleHttpError(httpTask, commonRespInfo))
				if("1".equals(commonRespInfo.respCode)){
					showToast("已同意加入该圈子。");
					rl_circle_btn.setVisibility(View.GONE);
					
				}
			break;
		default:
			break;
		}
	}

}
