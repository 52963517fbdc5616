/*
 * Shows a circle's group chat as a pull-to-refresh list, sends new messages, and appends single
 * messages announced by a broadcast. onCreate registers the receiver and builds the adapter over
 * messages; onCreateView reads the circle from the launching intent, sets up the title bar and
 * input box, and calls onRefresh to request the first page. Every server reply comes back through
 * userDoInUI, which picks a branch by request tag: page results are merged through the id-ordered
 * mChatMessageSet, send replies are matched back through pendingSendMsgs, and fetched pushed
 * messages are appended. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.brabevia.mimi.model.CircleModel;
import com.brabevia.mimi.model.CircleMsgModelNew;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.CustomUtils;
import com.brabevia.mimi.util.PhotoUtil;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class CircleChatFragment extends BaseListFragment implements
        XListView.IXListViewListener {
    private BaseAdapter mCircleMsgAdaper;
    /**
     * Request tags passed to loadData and handed back to userDoInUI, where each selects how the
     * reply is handled.
     */
    private static final int GET_CIRCLE_CHATMSG_LIST = 1000;
    private static final int SEND_CIRCLE_MSG = 1001;
    private static final int GET_NEW_CIRCLE_MSG = 1002;

    private InputMethodManager imm;
    /**
     * Last page reply; while it is null onRefresh asks for page 1, afterwards for the page this
     * reply names as next.
     */
    private PageModel mPageModule;

    // 当前用户信息
    private UserModel currentUser;
    @ViewInject(android.R.id.list)
    private XListView xListView;
    @ViewInject(R.id.et_chat_content)
    private EditText et_chat_content;

    @ViewInject(R.id.send_msg)
    private Button send_msg;
    private CircleMsgModelNew sendMsg;
    /**
     * Maps each send request's params to the message built locally for it, so a reply is paired
     * with its own message even when several sends are in flight; an entry is removed when its
     * reply arrives, whether or not the send succeeded.
     */
    private HashMap<RequestParams, CircleMsgModelNew> pendingSendMsgs = new HashMap<RequestParams, CircleMsgModelNew>();

    @ViewInject(R.id.title_bar)
    private View viewTitleBar;
    private TitleBarViewControllerNew titleBarViewController;
    /**
     * Backing list for the adapter; each page reply replaces it with a new list.
     */
    List<CircleMsgModelNew> messages = new ArrayList();
    private String circleId = null;
    private String isMyJoin;
    private CircleModel currentCircle;
    private String groupName = null;
    /**
     * Every message with an id seen so far, kept in ascending id order; pages and pushed messages
     * are merged here so the rows stay sorted and a message loaded twice is shown once.
     */
    private TreeSet<CircleMsgModelNew> mChatMessageSet = new TreeSet<CircleMsgModelNew>(new ChatMessageComparter());

    /**
     * Orders by id parsed as an integer, e.g. ids "7" and "12" give 7 - 12 = -5, so 7 sorts first;
     * equal ids give 0, which the TreeSet treats as the same element, and a null left id also
     * gives 0.
     */
    class ChatMessageComparter implements Comparator<CircleMsgModelNew> {

        @Override
        public int compare(CircleMsgModelNew lhs, CircleMsgModelNew rhs) {
            if (lhs.getId() != null)
                return Integer.valueOf(lhs.getId()) - Integer.valueOf(rhs.getId());
            else
                return 0;
        }
    }

    public static final String HAVEN_NEW_CIRCLE_MSG_ACTION = "com.brabevia.mimi.havenewcirclemsg";
    /**
     * Reacts to the new-message broadcast by clearing its push notification and fetching the
     * message by the id carried in the "msgId" extra.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(HAVEN_NEW_CIRCLE_MSG_ACTION)) {
                String newMsgId = intent.getStringExtra("msgId");
                // The notification id defaults to -1 when the extra is absent; the notification is
                // cleared before the message is fetched.
                int NotificationID = intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, -1);
                JPushInterface.clearNotificationById(context, NotificationID);
                getMsgById(newMsgId);

            }
        }
    };

    private void registBroadcast() {
        IntentFilter filter = new IntentFilter(HAVEN_NEW_CIRCLE_MSG_ACTION);
        getActivity().registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registBroadcast();

        // Adapter over messages; each row shows either the current user's bubble or another user's
        // bubble and hides the other layout.
        mCircleMsgAdaper = new BaseAdapter() {

            @Override
            public long getItemId(int arg0) {
                return arg0;
            }

            @Override
            public Object getItem(int arg0) {
                return null;
            }

            @Override
            public int getCount() {
                // Guards against messages being null so the list can count zero rows.
                return messages == null ? 0 : messages.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup arg2) {
                // A recycled row already carries its holder in the tag; only a new row is inflated
                // and has its views injected once.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_mess, null);
                    CircleMessageViewHolder viewHolder = new CircleMessageViewHolder(convertView);
                    convertView.setTag(viewHolder);
                }
                CircleMessageViewHolder viewHolder = (CircleMessageViewHolder) convertView.getTag();

                final CircleMsgModelNew msg = messages.get(position);
                Log.i("ID", "messages===>" + messages.get(position));
                BitmapUtils bitmapUtils = MiMiApplication.getGlobalBitmapUtils();

                // The date is always set; the sender test below compares user ids, and while
                // currentUser is still null every row takes the other-user branch.
                viewHolder.tvDate.setText(msg.getSendTime());

                //根据消息的发送者是否是当前用户来显示
                if (currentUser != null && msg.getUser().getId().equals(currentUser.getId())) {
                    viewHolder.llItemMessMine.setVisibility(View.VISIBLE);
                    viewHolder.llItemMessOther.setVisibility(View.GONE);
                    // 设置头像
                    bitmapUtils.display(viewHolder.ivMineMessAvatar, currentUser.getImgUrl());
                    // 呢称
                    viewHolder.tvMineMessNickname.setText(currentUser.getNickname());
                    // 消息内容
                    viewHolder.tvMineMessContent.setText(msg.getContent());
                    // Tapping one's own avatar opens PersonDetailFragment for the current user's
                    // id.
                    viewHolder.ivMineMessAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), PersonDetailFragment.class);
                            intent.putExtra("friendId", currentUser.getId());
                            startActivity(intent);
                        }
                    });
                } else {
                    viewHolder.llItemMessMine.setVisibility(View.GONE);
                    viewHolder.llItemMessOther.setVisibility(View.VISIBLE);

                    viewHolder.tvOtherMessNickname.setText(msg.getUser().getNickname());
                    viewHolder.tvOtherMessContent.setText(msg.getContent());
                    Log.i("tag", "其他用户昵称=" + msg.getUser().getNickname());
                    Log.i("tag", "其他用户头像地址=" + msg.getUser().getImgUrl());
                    // The other user's avatar is loaded from the URL passed through
                    // CustomUtils.get4b3Img, given rounded corners on success, and replaced by
                    // default_img when loading fails.
                    bitmapUtils.display(viewHolder.ivOtherMessAvatar, CustomUtils.get4b3Img(msg.getUser().getImgUrl()), new BitmapLoadCallBack<View>() {
                        @Override
                        public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                            ((ImageView) container).setImageBitmap(PhotoUtil.toRoundCorner(bitmap, MiMiApplication.ROUND_CORNER_PIXELS));
                        }

                        @Override
                        public void onLoadFailed(View container, String uri, Drawable drawable) {
                            ((ImageView) container).setImageResource(R.drawable.default_img);
                        }
                    });
                }
                // Attached in both branches; in the current user's branch the other-user layout is
                // GONE, so this avatar is not shown there.
                viewHolder.ivOtherMessAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), PersonDetailFragment.class);
                        intent.putExtra("friendId", msg.getUser().getId());
                        startActivity(intent);
                    }
                });

                return convertView;
            }

            // Holds both bubble layouts of one row; ViewUtils fills the annotated fields from the
            // row view in the constructor.
            class CircleMessageViewHolder {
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

                @ViewInject(R.id.iv_other_mess_avatar)
                public ImageView ivOtherMessAvatar;
                @ViewInject(R.id.tv_other_mess_nickname)
                public TextView tvOtherMessNickname;
                @ViewInject(R.id.tv_other_mess_content)
                public TextView tvOtherMessContent;
                @ViewInject(R.id.item_mess_other_ref)
                public LinearLayout llItemMessOther;

                public CircleMessageViewHolder(View view) {
                    ViewUtils.inject(this, view);
                }

            }

        };
        setListAdapter(mCircleMsgAdaper);
        Log.i("ID", "setListAdapter(mCircleMsgAdaper)结束====>");
    }

    /**
     * Asks the server for one message by id, sending the application token; the reply returns to
     * userDoInUI under GET_NEW_CIRCLE_MSG.
     */
    protected void getMsgById(String newMsgId) {
        Log.i("ID", "进入===getMsgById==>");
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("token", MiMiApplication.getInstance().getToken());
        requestParams.addBodyParameter("msgId", newMsgId);
        Log.i("ID", "msgId==newMsgId发送请求"+newMsgId);
        loadData(GET_NEW_CIRCLE_MSG, HttpRequest.HttpMethod.POST, "http://demo.circle.example/mobile/group/getMsgById", requestParams, false, false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_fragment_new, null);
        ViewUtils.inject(this, view);
        // 点击空白，软键盘消失
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // imm is assigned a few lines below, before any tap can reach this listener.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Two ways in: a FRAGMENT_ARGUMENTS bundle with the whole CircleModel, or separate string
        // extras; in the second case currentCircle stays null, and a missing circleId makes
        // onRefresh close the activity.
        if (getActivity().getIntent().getBundleExtra("FRAGMENT_ARGUMENTS") != null) {
            currentCircle = (CircleModel) getActivity().getIntent().getBundleExtra("FRAGMENT_ARGUMENTS").getSerializable("currentCircle");
            isMyJoin = String.valueOf(currentCircle.getIsJoin());
            circleId = currentCircle.getId();
            groupName = currentCircle.getGroupName();
            Log.i("data", "groupName2===>" + groupName);
        } else {
            if (getActivity().getIntent().getStringExtra("isMyJoin") != null) {
                isMyJoin = getActivity().getIntent().getStringExtra("isMyJoin");
            }

            circleId = getActivity().getIntent().getStringExtra("circleId");
            if (getActivity().getIntent().getStringExtra("groupName") != null) {
                groupName = getActivity().getIntent().getStringExtra("groupName");
                Log.i("data", "groupName3===>" + groupName);
            }
        }

        // 初始化标题
        initTitleBar();

        // Only pull-down refresh fetches pages; pull-up loading is off, which is why onLoadMore is
        // empty.
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        // Requests the first page right away, because mPageModule is still null.
        onRefresh();
        //编辑框焦点变化时滚动到列表底部
        et_chat_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Any focus change, gained or lost, scrolls to the last row so the newest messages
                // stay visible above the keyboard.
                xListView.setSelection(messages.size());
            }
        });

        send_msg.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Without a circle id the tap does nothing.
                if (circleId != null) {
                    String msg = et_chat_content.getText().toString().trim();
                    // Text is trimmed first, so input of only spaces counts as empty and shows a
                    // prompt instead of sending.
                    if (TextUtils.isEmpty(msg)) {
                        showToast("请输入留言");
                        return;
                    }
                    // A local copy of the message is built now and shown only after the server
                    // accepts the send.
                    sendMsg = new CircleMsgModelNew();
                    sendMsg.setSendTime("");
                    sendMsg.setContent(et_chat_content.getText().toString().trim());
                    // Falls back to the application's user when no page reply has set currentUser
                    // yet, so the bubble still has a sender.
                    sendMsg.setUser(currentUser != null ? currentUser : application.getUser_2());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    // Month is zero-based in Calendar, hence the +1; fields are not zero-padded,
                    // so 9 hours and 5 minutes become "9:5".
                    sendMsg.setSendTime(new StringBuilder(String.valueOf(calendar.get(Calendar.YEAR))).append("-").append((calendar.get(Calendar.MONTH) + 1)).append(
                            "-").append(calendar.get(Calendar.DATE)).append(" ").append(calendar.get(Calendar.HOUR_OF_DAY)).append(":").append(calendar.get(Calendar.MINUTE)).toString());
                    // The input is cleared before the reply arrives, so the typed text is gone
                    // even if the send later fails.
                    et_chat_content.setText("");
                    xListView.setSelection(messages.size());
                    RequestParams requestParams = new RequestParams();
                    requestParams.addBodyParameter("groupId", circleId);
                    requestParams.addBodyParameter("msg", msg);
                    // Keyed by this exact params object, which the reply's HttpTask hands back in
                    // userDoInUI.
                    pendingSendMsgs.put(requestParams, sendMsg);
                    loadData(SEND_CIRCLE_MSG, HttpRequest.HttpMethod.POST, "http://demo.circle.example/mobile/group/sendGroupMsg", requestParams, false, false);
                }
            }
        });
        return view;
    }

    // 初始化标题
    private void initTitleBar() {
        // Wires the title bar: the circle name as title, a details button, and a back button.
        titleBarViewController = new TitleBarViewControllerNew(viewTitleBar);
        // 显示群聊名称
        titleBarViewController.title.setVisibility(View.VISIBLE);
        titleBarViewController.title.setText(groupName);
        Log.i("data", "groupName1===>" + groupName);
        // 显示圈子详情
        titleBarViewController.to_page.setVisibility(View.VISIBLE);
        titleBarViewController.to_page.setText("圈子详情");
        titleBarViewController.to_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the circle details with the same circle data this screen was given, then
                // finishes this activity, so back from details does not return here.
                Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), CircleDetailFragmentNew.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("currentCircle", currentCircle);
                intent.putExtra("FRAGMENT_ARGUMENTS", bundle);
                intent.putExtra("isMyJoin", isMyJoin);
                intent.putExtra("circleId", circleId);
                Log.i("ID", "circleId聊天中跳转=====>" + circleId);
                startActivity(intent);
                getActivity().finish();
            }
        });
        titleBarViewController.back.setVisibility(View.VISIBLE);
        titleBarViewController.back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Reports RESULT_OK to the caller on every back press, whether or not anything was
                // sent.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });

    }

    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
        // Page reply: parses the page, takes the current user from it, and rebuilds messages from
        // the merged set.
        if (async_tag == GET_CIRCLE_CHATMSG_LIST) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                Log.i("ID", "async_tag==GET_CIRCLE_CHATMSG_LIST==>请求聊天列表返回。。");
                mPageModule = JSON.parseObject(commonRespInfo.data, PageModel.class);
                Log.i("ID", "mPageModule===>" + mPageModule);
                currentUser = JSON.parseObject(mPageModule.getCurrentUser(), UserModel.class);

                // Copied before clearing, because the merge below needs the rows shown so far to
                // keep those with no id.
                List<CircleMsgModelNew> shownMessages = new ArrayList<CircleMsgModelNew>(messages);
                if (messages != null) messages.clear();
                messages = JSON.parseArray(mPageModule.getList(), CircleMsgModelNew.class);
                Log.i("ID", "messages===>" + messages);
                xListView.setPullRefreshEnable(true);
                // 按消息 ID 升序合并排列
                mChatMessageSet.addAll(messages);
                // Emptied and refilled from the set, so the list holds every message seen across
                // all pages and pushes in id order, not just this page.
                messages.clear();
                messages.addAll(mChatMessageSet);
                // Messages with a null id are never put in the set, so those already shown are
                // appended after the sorted ones to survive the refresh.
                for (CircleMsgModelNew shown : shownMessages) {
                    if (shown.getId() == null) messages.add(shown);
                }
                mCircleMsgAdaper.notifyDataSetChanged();
                // On page 1 the list scrolls to the end; for later pages it scrolls to one
                // position past the row count.
                if (mPageModule.getCurrentPage() == 1)
                    xListView.setSelection(messages.size());
                else
                    xListView.setSelection(messages.size() + 1);
                xListView.stopRefresh();
            }
        } else if (async_tag == SEND_CIRCLE_MSG) {
            // Removed before the success check, so a failed send leaves no entry behind and its
            // message is never shown.
            CircleMsgModelNew sentMsg = pendingSendMsgs.remove(httpTask.getReqeustParams());
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                try {
                    // Appended at the end without entering mChatMessageSet; any exception while
                    // adding or refreshing is swallowed.
                    messages.add(sentMsg);
                    mCircleMsgAdaper.notifyDataSetChanged();
                    xListView.setSelection(messages.size());
                } catch (Exception e) {
                }

            }
        } else if (async_tag == GET_NEW_CIRCLE_MSG) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                // Pushed message: added to the set so later page merges keep it, and appended to
                // the visible list.
                CircleMsgModelNew msg = JSON.parseObject(commonRespInfo.data, CircleMsgModelNew.class);
                mChatMessageSet.add(msg);
                // Appended at the end rather than sorted into place; the next page reply re-sorts
                // it through the set.
                messages.add(msg);
                mCircleMsgAdaper.notifyDataSetChanged();
                xListView.setSelection(messages.size());
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onRefresh() {
        // Without a circle id no page can be requested, so the user is told and the activity
        // closes.
        if (circleId == null) {
            showToast("获取圈子信息失败!");
            getActivity().finish();
        } else {
            RequestParams requestParams = new RequestParams();
            // The first request asks for page 1; each later pull asks for the next page the
            // previous reply reported.
            int nextPage = mPageModule == null ? 1 : mPageModule.getNextPage();
            requestParams.addBodyParameter("page", String.valueOf(nextPage));
            requestParams.addBodyParameter("groupId", circleId);
            loadData(GET_CIRCLE_CHATMSG_LIST, HttpRequest.HttpMethod.POST, "http://demo.circle.example/mobile/group/groupMsgList", requestParams, true, true);
        }
    }

    /**
     * Pull-up loading is disabled in onCreateView, so this is left empty.
     */
    @Override
    public void onLoadMore() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive this fragment.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

}
