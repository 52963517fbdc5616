package com.brabevia.mimi.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brabevia.mimi.adapters.MsgCircleAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.MsgModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;

import java.util.Arrays;
import java.util.List;

/**
 * The message tab's categories: one row per MsgModel of MiMiApplication.msgList, which
 * MiMiLogin.getUserMsg fills before it broadcasts "com.brabevia.mimi.HaveNewMsg". A row opens its
 * category: "好友消息" in MsgFriendListFragment, the others in MsgListFragment with their "MsgType".
 * MsgCircleAdapter draws the rows, as it names each by its typeName.
 */
public class MsgIndexFragment extends BaseListFragment {
	/** The typeNames in "MsgType" order, "1" to "7". */
	private static final List<String> TYPE_NAMES = Arrays.asList("系统消息", "动态公告", "好友消息", "圈子消息", "活动消息", "订单消息", "红包消息");

	private BroadcastReceiver haveNewMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setListAdapter(new MsgCircleAdapter(getActivity(), application.getMsgList()));
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new ListView(getActivity());
	}

	@Override
	public void onStart() {
		super.onStart();
		getActivity().registerReceiver(haveNewMsgReceiver, new IntentFilter("com.brabevia.mimi.HaveNewMsg"));
		haveNewMsgReceiver.onReceive(getActivity(), null);
	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(haveNewMsgReceiver);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		String typeName = ((MsgModel) l.getItemAtPosition(position)).getTypeName();
		Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(),
				"好友消息".equals(typeName) ? MsgFriendListFragment.class : MsgListFragment.class);
		intent.putExtra("MsgType", String.valueOf(TYPE_NAMES.indexOf(typeName) + 1));
		startActivity(intent);
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
	}
}
