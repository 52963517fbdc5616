/*
 * Runs a one-to-one chat with a friend passed in the arguments. Messages are fetched from a paged
 * list endpoint and merged into a TreeSet ordered by message id, which drops repeated ids. The set
 * is then copied into the list the adapter draws. A background thread, started in onCreateView and
 * interrupted in onDestroyView, repeats every five seconds: it clears the set, resets the page
 * state and reloads page 1. Sending posts the text, and on success asks for page 1 again so the
 * new message appears. All request results come back through userDoInUI, keyed by the three async
 * tags.
 */
package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.brabevia.mimi.model.ChatMsgModel;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public class ChatFragment extends BaseListFragment implements
        XListView.IXListViewListener, View.OnClickListener {

    /**
     * Tags for paged loading, loading the newest page, and sending; userDoInUI uses them to choose
     * how to handle each reply.
     */
    private static final int ASYNC_NUM_MSG_MSG_LIST = 10001;

    private static final int ASYNC_NUM_MSG_LOAD_NEW = ASYNC_NUM_MSG_MSG_LIST + 1;

    private static final int ASYNC_NUM_ADD_MSG = ASYNC_NUM_MSG_MSG_LIST + 2;

    /**
     * Argument key under which the caller must put the friend as a Serializable UserModel.
     */
    public static final String TAG_ARG_FRIEND_USER = "TAG_ARG_FRIEND_USER";

    public static final int REFRESH_TIME = 30000;

    /**
     * Orders messages by ascending id, e.g. ids 7 and 3 give 7 - 3 = 4 > 0, so 3 comes first. A
     * result of 0 makes the TreeSet treat two messages as the same entry.
     */
    class ChatMessageComparter implements Comparator<ChatMsgModel> {
        @Override
        public int compare(ChatMsgModel lhs, ChatMsgModel rhs) {
            return lhs.getId() - rhs.getId();
        }
    }

    @ViewInject(R.id.btn_send_msg)
    private Button btnSendMsg;

    @ViewInject(android.R.id.list)
    private XListView mXListView;

    @ViewInject(R.id.chat_textditor_eet_editer)
    private EditText etMsg;

    @ViewInject(R.id.topbar)
    private View viewTitleBar;

    private TitleBarViewControllerNew titleBarViewController;

    private BaseAdapter mChatMessageAdaper;

    /**
     * Flat copy of mChatMessageSet that the adapter indexes by position; it is rebuilt from the
     * set after every merge.
     */
    private List<ChatMsgModel> mChatMessages = new ArrayList<ChatMsgModel>();

    /**
     * Deduplicates by id and keeps messages sorted. It is shared between the poll thread and the
     * UI-side merges, which is why each is wrapped in synchronized on this set.
     */
    private TreeSet<ChatMsgModel> mChatMessageSet = new TreeSet<ChatMsgModel>(
            new ChatMessageComparter());

    /**
     * Page state from the last paged reply; null means the next loadPageData asks for page 1.
     * Declared volatile because the poll thread writes it and request code reads it.
     */
    private volatile PageModel mPageModule;

    private Thread mPollThread;

    private UserModel mFriend;

    private InputMethodManager imm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_fragment, null);
        ViewUtils.inject(this, view);

        initTitleBar();

        // Both pull gestures are turned off here, but the listener is still registered, so
        // onRefresh and onLoadMore are wired to the paged and newest-page loads.
        mXListView.setPullRefreshEnable(false);
        mXListView.setPullLoadEnable(false);
        mXListView.setXListViewListener(this);

        btnSendMsg.setOnClickListener(this);

        Bundle args = getArguments();
        // Without arguments no friend is set and the poll thread is not started.
        if (args == null) {
            showToast("获取聊天的好友失败");
        } else {
            mFriend = (UserModel) args.getSerializable(TAG_ARG_FRIEND_USER);
            titleBarViewController.title.setText(mFriend.getNickname());
            titleBarViewController.title.setVisibility(View.VISIBLE);

            // Each cycle clears the set and resets mPageModule, so the following loadPageData
            // requests page 1 and the merge rebuilds the list from the fresh reply. The loop ends
            // on any exception, such as the InterruptedException raised when onDestroyView
            // interrupts it during sleep.
            mPollThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            synchronized (mChatMessageSet) {
                                mPageModule = null;
                                mChatMessageSet.clear();
                            }
                            loadPageData();
                            Thread.sleep(5000);
                        } catch (Exception e) {
                            break;
                        }
                    }
                }
            });
            mPollThread.start();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Interrupting stops the polling loop, and nulling the field keeps a later call from
        // touching the finished thread.
        if (mPollThread != null) {
            mPollThread.interrupt();
            mPollThread = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built in onCreate, before the views exist; getCount is 0 until the first
        // reply fills mChatMessages.
        mChatMessageAdaper = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The holder is made only for a new row and kept as its tag, so recycled rows
                // reuse their injected views.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(
                            R.layout.item_mess, null);
                    ChatMessageViewHolder chatMessageViewHolder = new ChatMessageViewHolder(
                            convertView);
                    convertView.setTag(chatMessageViewHolder);
                }
                ChatMessageViewHolder holder = (ChatMessageViewHolder) convertView
                        .getTag();
                ChatMsgModel message = mChatMessages.get(position);
                BitmapUtils bitmapUtils = MiMiApplication
                        .getGlobalBitmapUtils();
                holder.tvDate.setText(message.getSendTime());

                // An isMe of 1 shows the "mine" layout with the app user's avatar and nickname;
                // any other value shows the friend's layout. Exactly one of the two is visible per
                // row.
                if (message.getIsMe() == 1) { // 1表示自己发的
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
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = FragmentContainerActivity
                                            .getFragmentContainerActivityIntent(
                                                    getActivity(),
                                                    PersonDetailFragment.class);
                                    // The own-avatar click passes user.getUserId(), while the
                                    // friend-avatar click passes mFriend.getId(); the two branches
                                    // use different getters for the same extra.
                                    intent.putExtra("friendId", user.getUserId());
                                    startActivity(intent);
                                }
                            });

                } else {
                    holder.llItemMessMine.setVisibility(View.GONE);
                    holder.llItemMessOther.setVisibility(View.VISIBLE);
                    holder.tvOtherMessNickname
                            .setText(mFriend.getNickname());
                    holder.tvOtherMessContent.setText(message.getContent());
                    bitmapUtils.display(holder.ivOtherMessAvatar,
                            mFriend.getImgUrl());
                    holder.ivOtherMessAvatar
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = FragmentContainerActivity
                                            .getFragmentContainerActivityIntent(
                                                    getActivity(),
                                                    PersonDetailFragment.class);
                                    intent.putExtra("friendId",
                                            mFriend.getId());
                                    startActivity(intent);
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

                @ViewInject(R.id.iv_mine_mess_avatar)
                public ImageView ivMineMessAvatar;

                @ViewInject(R.id.iv_other_mess_avatar)
                public ImageView ivOtherMessAvatar;

                @ViewInject(R.id.tv_mine_mess_nickname)
                public TextView tvMineMessNickname;

                @ViewInject(R.id.tv_mine_mess_content)
                public TextView tvMineMessContent;

                @ViewInject(R.id.tv_other_mess_nickname)
                public TextView tvOtherMessNickname;

                @ViewInject(R.id.tv_other_mess_content)
                public TextView tvOtherMessContent;

                @ViewInject(R.id.item_mess_mine_ref)
                public LinearLayout llItemMessMine;

                @ViewInject(R.id.item_mess_other_ref)
                public LinearLayout llItemMessOther;

                @ViewInject(R.id.tv_date)
                public TextView tvDate;

                public ChatMessageViewHolder(View view) {
                    ViewUtils.inject(this, view);
                }
            }

        };
        setListAdapter(mChatMessageAdaper);

    }

    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
                           CommonRespInfo commonRespInfo) {
        // A paged reply both stores the new PageModel, which sets the next page for loadPageData,
        // and merges its messages. The merged list is then redrawn and scrolled to its end.
        if (async_tag == ASYNC_NUM_MSG_MSG_LIST) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                synchronized (mChatMessageSet) {
                    mPageModule = JSON.parseObject(commonRespInfo.data,
                            PageModel.class);
                    List<ChatMsgModel> messages = JSON.parseArray(
                            mPageModule.getList(), ChatMsgModel.class);
                    // addAll keeps an existing element whose id matches, so refetched messages are
                    // not duplicated.
                    mChatMessageSet.addAll(messages);
                    mChatMessages.clear();
                    mChatMessages.addAll(mChatMessageSet);
                }
                mChatMessageAdaper.notifyDataSetChanged();
                mXListView.setSelection(mChatMessages.size());
            }

        } else if (async_tag == ASYNC_NUM_MSG_LOAD_NEW) {
            // The newest-page reply merges messages but leaves mPageModule unchanged, so paging
            // state is not reset.
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                PageModel pageModule = JSON.parseObject(commonRespInfo.data,
                        PageModel.class);
                List<ChatMsgModel> messages = JSON.parseArray(
                        pageModule.getList(), ChatMsgModel.class);
                synchronized (mChatMessageSet) {
                    mChatMessageSet.addAll(messages);
                    mChatMessages.clear();
                    mChatMessages.addAll(mChatMessageSet);
                }
                mChatMessageAdaper.notifyDataSetChanged();
                mXListView.setSelection(mChatMessages.size());
            }

        } else if (async_tag == ASYNC_NUM_ADD_MSG) {
            // After a send succeeds, page 1 is refetched so the new message shows, and the input
            // is cleared; on failure the text stays for a retry.
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                loadNewMessage();
                etMsg.setText("");
            } else {
                showToast("发送失败，请稍后重试。");
            }

        }

    }

    @Override
    public void onRefresh() {
        loadPageData();
    }

    /**
     * Requests mPageModule's next page, or page 1 when no page state exists, for the current
     * friend.
     */
    public void loadPageData() {
        RequestParams requestParams = new RequestParams();
        int nextPage = mPageModule == null ? 1 : mPageModule.getNextPage();
        requestParams.addBodyParameter("page", String.valueOf(nextPage));
        requestParams.addBodyParameter("friendId",
                String.valueOf(mFriend.getId()));
        loadData(ASYNC_NUM_MSG_MSG_LIST, HttpRequest.HttpMethod.POST,
                "http://demo.chatapp.example/mobile/msg/msgList", requestParams,
                false, false);
    }

    @Override
    public void onLoadMore() {
        loadNewMessage();
    }

    /**
     * Always requests page 1, whatever the page state, under its own tag so the reply only merges.
     */
    public void loadNewMessage() {
        RequestParams requestParams = new RequestParams();
        int page = 1;
        requestParams.addBodyParameter("page", String.valueOf(page));
        requestParams.addBodyParameter("friendId",
                String.valueOf(mFriend.getId()));
        loadData(ASYNC_NUM_MSG_LOAD_NEW, HttpRequest.HttpMethod.POST,
                "http://demo.chatapp.example/mobile/msg/msgList", requestParams,
                false, false);
    }

    public void initTitleBar() {
        // Kept so the back button can hide the soft keyboard before the activity closes.
        imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        titleBarViewController = new TitleBarViewControllerNew(viewTitleBar);
        titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
        titleBarViewController.back.setVisibility(View.VISIBLE);
        titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // RESULT_OK is set on back, so the caller gets a result whenever the user leaves
                // this way.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_send_msg) {
            String msg = etMsg.getText().toString().trim();
            // Empty or whitespace-only text is rejected before any request is made.
            if (TextUtils.isEmpty(msg)) {
                showToast("请输入留言");
                return;
            } else {
                RequestParams requestParams = new RequestParams();
                requestParams.addBodyParameter("friendId", mFriend.getId());
                requestParams.addBodyParameter("msg", msg);
                loadData(ASYNC_NUM_ADD_MSG, HttpRequest.HttpMethod.POST,
                        "http://demo.chatapp.example/mobile/msg/sendMsg", requestParams, false, false);
            }
        }
    }
}
