/*
 * Runs a one-to-one chat screen with the friend whose id comes from the hosting activity's intent.
 * onCreateView wires the views, registers a broadcast receiver and calls onRefresh, which posts
 * for a page of history; every server reply comes back through userDoInUI, routed by its async
 * tag. Messages are kept in a TreeSet sorted by ChatMessageComparter and copied into the list the
 * adapter reads. Sending adds the message locally before posting it, a matching broadcast fetches
 * one new message by id, and a long press offers copy or delete, where a successful delete reloads
 * from page one.
 */
package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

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
import com.brabevia.mimi.model.ChatMsgModel;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.CustomUtils;
import com.brabevia.mimi.util.PhotoUtil;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;
import com.brabevia.mimi.widget.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public class ChatFragmentNew extends BaseListFragment implements IXListViewListener,
		OnItemLongClickListener {

	@ViewInject(android.R.id.list)
	private XListView xListView;
	@ViewInject(R.id.et_chat_content)
	private EditText et_chat_content;
	@ViewInject(R.id.send_msg)
	private Button send_msg;
	@ViewInject(R.id.title_bar)
	private View viewTitleBar;
	/**
	 * 异步请求的标识
	 */
	private static final int ASYNC_GET_CHAT_LIST = 10001;
	/**
	 * Each tag marks one kind of request passed to loadData, so that userDoInUI can tell which
	 * reply it is handling.
	 */
	private static final int ASYNC_GET_NEW_MSG = 10002;
	private static final int ASYNC_SEND_MSG = 10003;

	/**
	 * Read from the activity intent in onCreateView; onRefresh closes the screen when it is null.
	 */
	private String friendId;
	private InputMethodManager imm;
	private TitleBarViewControllerNew titleBarViewController;
	/**
	 * Paging info from the latest chat-list reply; onRefresh reads its next page, and it stays
	 * null until the first reply.
	 */
	private PageModel mPageModule;
	/**
	 * Backing list for the adapter and list positions; after each history load it is rebuilt from
	 * mChatMessageSet so both hold the same order.
	 */
	private List<ChatMsgModel> mChatMessages = new ArrayList<ChatMsgModel>();
	/**
	 * Sorted set that drops messages the comparator ranks equal, so reloading a page with known
	 * ids adds no duplicates.
	 */
	private TreeSet<ChatMsgModel> mChatMessageSet = new TreeSet<ChatMsgModel>(
			new ChatMessageComparter());
	private BaseAdapter mChatMessageAdaper;
	/**
	 * Friend profile from the chat-list reply; send ignores clicks while it is null, and the
	 * adapter uses it for incoming rows.
	 */
	private UserModel mFriend;
	/** 得到消息广播 */
	public static final String ACTION_HAVE_NEW_FRIEND_MSG = "com.brabevia.mimi.HaveNewFriendMsg";
	/**
	 * Handles the new-message broadcast only when its friendId matches this chat: it clears the
	 * matching push notification and fetches that single message by id.
	 */
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (friendId != null
					&& friendId.equals(intent.getStringExtra("friendId"))) {
				JPushInterface.clearNotificationById(
						context,
						intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID,
								-1));
				getMsgById(intent.getStringExtra("msgId"));
			}
		}
	};
	/**
	 * Set by a successful delete so the next onRefresh asks for page one and the next history
	 * reply empties the set before filling it.
	 */
	private boolean isClean;
	private static final int ASYNC_DEL_FRIEND_MSG = 1004;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Clicking the bare background hides the soft keyboard.
		View view = inflater.inflate(R.layout.chat_fragment_new, null);
		ViewUtils.inject(this, view);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Must be read before onRefresh below, which needs friendId to build its request.
		friendId = getActivity().getIntent().getStringExtra("friendId");
		initTitleBar();
		// Paired with the unregister in onDestroy.
		registerGetNewMsgReceiver();
		xListView.setPullRefreshEnable(true);
		// Only pull-to-refresh is used; onLoadMore is empty.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		xListView.setOnItemLongClickListener(this);
		onRefresh();
		et_chat_content.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Scrolls to the last row whenever the input gains or loses focus.
				xListView.setSelection(mChatMessages.size());
			}
		});
		send_msg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Until the first history reply sets mFriend, a tap on send does nothing.
				if (mFriend != null) {

					String msg = et_chat_content.getText().toString().trim();
					if (TextUtils.isEmpty(msg)) {
						showToast("请输入留言");
					} else {
						// The message is built and shown locally before the server confirms it; no
						// id is set, so the comparator places it after all messages that have one.
						ChatMsgModel sendMsg = new ChatMsgModel();
						sendMsg.setIsMe(1);
						sendMsg.setSendTime("");
						sendMsg.setContent(et_chat_content.getText().toString()
								.trim());
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(System.currentTimeMillis());
						// Calendar.MONTH is zero-based, hence the +1; fields are not zero-padded,
						// so a time of 9:05 is shown as 9:5.
						sendMsg.setSendTime(new StringBuilder().append(
								calendar.get(Calendar.YEAR)).append("-")
								.append(calendar.get(Calendar.MONTH) + 1)
								.append("-")
								.append(calendar.get(Calendar.DATE))
								.append(" ")
								.append(calendar.get(Calendar.HOUR_OF_DAY))
								.append(":")
								.append(calendar.get(Calendar.MINUTE))
								.toString());

						et_chat_content.setText("");
						// The list must get the message before the set, because the comparator
						// orders two id-0 messages by their index in mChatMessages; added the
						// other way round, the new one's index would be -1.
						mChatMessages.add(sendMsg);
						mChatMessageSet.add(sendMsg);
						mChatMessageAdaper.notifyDataSetChanged();
						xListView.setSelection(mChatMessages.size());

						RequestParams requestParams = new RequestParams();
						requestParams.addBodyParameter("friendId",
								mFriend.getId());
						requestParams.addBodyParameter("msg", msg);
						// The trimmed text already read into msg is what gets posted.
						loadData(ASYNC_SEND_MSG, HttpRequest.HttpMethod.POST,
								"http://chat-server.example/mobile/msg/sendMsg", requestParams,
								false, false);
					}
				}

			}
		});

		// Finishes the activities the application tracks, then registers this one with it.
		application.finishAllActivity();
		application.addActivity(getActivity());
		return view;
	}

	private void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(viewTitleBar);
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		// Opens the friend's profile screen, passing the same friendId.
		titleBarViewController.to_page.setText("个人资料");
		titleBarViewController.to_page.setVisibility(View.VISIBLE);
		// 查看个人资料
		titleBarViewController.to_page.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = FragmentContainerActivity
						.getFragmentContainerActivityIntent(getActivity(),PersonDetailFragment.class);
				intent.putExtra("friendId", friendId);
				ChatFragmentNew.this.startActivity(intent);
			}
		});
		titleBarViewController.back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Reports RESULT_OK to the caller before closing.
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		});
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}


	private void registerGetNewMsgReceiver() {
		IntentFilter filter = new IntentFilter(ACTION_HAVE_NEW_FRIEND_MSG);
		getActivity().registerReceiver(broadcastReceiver, filter);
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			com.brabevia.mimi.fragment.BaseListFragment.CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_GET_CHAT_LIST) {
			// History reply: parses the page, takes the friend from it, merges the messages into
			// the sorted set and rebuilds the list.
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				try {
					mPageModule = JSON.parseObject(commonRespInfo.data,
							PageModel.class);
					List<ChatMsgModel> messages = JSON.parseArray(
							mPageModule.getList(), ChatMsgModel.class);
					mFriend = mPageModule.getUser();
					titleBarViewController.title.setText(mFriend.getNickname());
					xListView.setPullRefreshEnable(true);
					if (isClean) {
						mChatMessageSet.clear();
						isClean = false;
					}
					mChatMessageSet.addAll(messages);
					mChatMessages.clear();
					mChatMessages.addAll(mChatMessageSet);
					mChatMessageAdaper.notifyDataSetChanged();
					// On page one the view jumps to the newest row; otherwise it selects the row
					// just past the new page's messages. With 20 loaded it selects position 21, so
					// the view stays near the earlier first message when the new page sorts ahead
					// of the existing ones.
					if (mPageModule.getCurrentPage() == 1) {
						xListView.setSelection(mChatMessages.size());
					} else {
						xListView.setSelection(messages.size() + 1);
					}
					xListView.stopRefresh();
				} catch (Exception e) {
					xListView.stopRefresh();
				}

			}
		} else if (async_tag == ASYNC_GET_NEW_MSG) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				try {
					ChatMsgModel newMsg = JSON.parseObject(
							commonRespInfo.data, ChatMsgModel.class);
					boolean isToBottom = true;
					// Checks whether the user was already at the bottom before adding. With 20
					// messages and last visible position 19 or more, 20 > 20 is false, so the view
					// follows the new message; if the user has scrolled up, it stays in place.
					if (mChatMessages.size() > xListView
							.getLastVisiblePosition() + 1) {
						isToBottom = false;
					}
					// Added without a list rebuild, so the new message is appended at the end of
					// the list whatever its id.
					mChatMessageSet.add(newMsg);
					mChatMessages.add(newMsg);
					mChatMessageAdaper.notifyDataSetChanged();
					if (isToBottom) {
						xListView.setSelection(mChatMessages.size());
					}

				} catch (Exception e) {
				}

			}
		} else if (async_tag == ASYNC_SEND_MSG) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				try {
					// A successful send only scrolls to the bottom; the local copy added on click
					// keeps id 0.
					xListView.setSelection(mChatMessages.size());
				} catch (Exception e) {
				}

			}
		} else if (async_tag == ASYNC_DEL_FRIEND_MSG) {

			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				// Only respCode "1" counts as deleted; the screen then reloads from page one.
				if ("1".equals(commonRespInfo.respCode)) {
					isClean = true;
					onRefresh();
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		if (friendId == null) {
			showToast("获取好友信息失败!");
			getActivity().finish();
		} else {
			RequestParams requestParams = new RequestParams();
			int page = 1;
			// A delete forces page one; otherwise each pull asks for the page the previous reply
			// gave as next, starting at 1 when there has been none.
			if (isClean) {
				page = 1;
			} else {
				page = mPageModule == null ? 1 : mPageModule.getNextPage();
			}
			requestParams.addBodyParameter("page", String.valueOf(page));
			requestParams.addBodyParameter("friendId", friendId);
			loadData(ASYNC_GET_CHAT_LIST, HttpRequest.HttpMethod.POST,
					"http://chat-server.example/mobile/msg/msgList", requestParams, true, true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Loads one message, for a broadcast that matched this chat, without the progress display used
	 * by the history load.
	 */
	private void getMsgById(String msgId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("msgId", msgId);
		loadData(ASYNC_GET_NEW_MSG, HttpRequest.HttpMethod.POST,
				"http://chat-server.example/mobile/msg/getMsgById", params, false, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in onCreate so setListAdapter gets it before onCreateView triggers the first load.
		mChatMessageAdaper = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled: the holder is created once per inflated view and kept in its
				// tag.
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.item_mess, null);
					ChatMessageViewHolder chatMessageViewHolder = new ChatMessageViewHolder(
							convertView);
					convertView.setTag(chatMessageViewHolder);
				}
				ChatMessageViewHolder holder = (ChatMessageViewHolder) convertView
						.getTag();
				final ChatMsgModel message = mChatMessages.get(position);
				BitmapUtils bitmapUtils = MiMiApplication.getGlobalBitmapUtils();
				holder.tvDate.setText(message.getSendTime());
				// isMe == 1 shows the right-hand layout with the signed-in user's avatar and name;
				// every other value shows the friend's side, filled from mFriend.
				if (message.getIsMe() == 1) {
					holder.llItemMessMine.setVisibility(View.VISIBLE);
					holder.llItemMessOther.setVisibility(View.GONE);
					MiMiApplication mimiApplication = (MiMiApplication) getActivity()
							.getApplication();
					final UserModel user = mimiApplication.getUser_2();
					bitmapUtils.display(holder.ivMineMessAvatar,
							user.getHeadShot());
					holder.tvMineMessNickname.setText(user.getNickname());
					holder.tvMineMessContent.setText(message.getContent());

					holder.ivMineMessAvatar
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = FragmentContainerActivity
											.getFragmentContainerActivityIntent(getActivity(),PersonDetailFragment.class);
									intent.putExtra("friendId", user.getUserId());
									ChatFragmentNew.this.startActivity(intent);
								}
							});
				} else {
					holder.llItemMessMine.setVisibility(View.GONE);
					holder.llItemMessOther.setVisibility(View.VISIBLE);
					holder.tvOtherMessNickname.setText(mFriend.getNickname());
					holder.tvOtherMessContent.setText(message.getContent());
					// The friend's avatar is rounded after loading and falls back to default_img
					// if loading fails.
					bitmapUtils.display(holder.ivOtherMessAvatar,
							CustomUtils.get4b3Img(mFriend.getImgUrl()),
							new BitmapLoadCallBack<View>() {

								@Override
								public void onLoadCompleted(View container,
										String uri, Bitmap bitmap,
										BitmapDisplayConfig config,
										BitmapLoadFrom from) {
									((ImageView) container)
											.setImageBitmap(PhotoUtil
													.toRoundCorner(bitmap, MiMiApplication.ROUND_CORNER_PIXELS));
								}

								@Override
								public void onLoadFailed(View container,
										String uri, Drawable drawable) {
									((ImageView) container)
											.setImageResource(R.drawable.default_img);
								}
							});

					holder.ivOtherMessAvatar
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = FragmentContainerActivity
											.getFragmentContainerActivityIntent(getActivity(),PersonDetailFragment.class);
									intent.putExtra("friendId", mFriend.getId());
									ChatFragmentNew.this.startActivity(intent);
								}
							});
				}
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
				return mChatMessages == null ? 0 : mChatMessages.size();
			}

			class ChatMessageViewHolder {
				@ViewInject(R.id.tv_date)
				public TextView tvDate;
				@ViewInject(R.id.iv_mine_mess_avatar)
				public ImageView ivMineMessAvatar;
				@ViewInject(R.id.tv_mine_mess_nickname)
				public TextView tvMineMessNickname;
				@ViewInject(R.id.tv_mine_mess_content)
				public TextView tvMineMessContent;
				@ViewInject(R.id.item_mess_mine_ref)
				public LinearLayout llItemMessMine;
				@ViewInject(R.id.item_mess_other_ref)
				public LinearLayout llItemMessOther;
				@ViewInject(R.id.iv_other_mess_avatar)
				public ImageView ivOtherMessAvatar;
				@ViewInject(R.id.tv_other_mess_nickname)
				public TextView tvOtherMessNickname;
				@ViewInject(R.id.tv_other_mess_content)
				public TextView tvOtherMessContent;

				public ChatMessageViewHolder(View view) {
					ViewUtils.inject(this, view);
				}

			}
		};
		setListAdapter(mChatMessageAdaper);
	}

	/**
	 * Orders by id ascending, with id-0 messages placed after all others. Ids 5 and 9 give -4, so
	 * 5 comes first. Ids 0 and 7 give 1, so 0 comes last. Two id-0 messages keep their order in
	 * mChatMessages. Returning 0 only for equal ids is what makes the TreeSet drop duplicates.
	 */
	class ChatMessageComparter implements Comparator<ChatMsgModel> {

		@Override
		public int compare(ChatMsgModel lhs, ChatMsgModel rhs) {
			if (lhs.getId() == 0 && rhs.getId() == 0) {
				return mChatMessages.indexOf(lhs) - mChatMessages.indexOf(rhs);
			}
			if (lhs.getId() == 0 || rhs.getId() == 0) {
				return lhs.getId() == 0 ? 1 : -1;
			}
			return (lhs.getId() - rhs.getId());
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The code takes list position 0 as the row before the first message, so the message index
		// is position minus one.
		final ChatMsgModel currentMsg = mChatMessages.get(position - 1);
		showDialog(currentMsg);
		return true;
	}

	private void showDialog(final ChatMsgModel currentMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = View.inflate(getActivity(), R.layout.msg_del_dialog, null);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		dialog.show();
		TextView copy = (TextView) view.findViewById(R.id.tv_msg_copy);
		TextView delete = (TextView) view.findViewById(R.id.tv_msg_del);
		copy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager) getActivity()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the message text as plain text labelled "msg".
				ClipData clip = ClipData.newPlainText("msg",
						currentMsg.getContent());
				cm.setPrimaryClip(clip);
				showToast("消息已复制到剪切板");
				dialog.dismiss();
			}
		});
		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 删除聊天记录
				RequestParams requestParams = new RequestParams();
				// The delete request names the signed-in user, the friend and the message id; the
				// reply is handled under ASYNC_DEL_FRIEND_MSG.
				requestParams.addBodyParameter("userId", MiMiApplication
						.getInstance().getUser_2().getUserId());
				requestParams.addBodyParameter("friendId", mFriend.getId());
				requestParams.addBodyParameter("msgId", currentMsg.getId()
						+ "");
				loadData(ASYNC_DEL_FRIEND_MSG, HttpRequest.HttpMethod.POST,
						"http://chat-server.example/mobile/msg/delFriendChatRecord", requestParams,
						true, true);

				dialog.dismiss();
			}
		});

	}
}
