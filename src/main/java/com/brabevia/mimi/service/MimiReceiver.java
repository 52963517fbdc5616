/*
 * Handles JPush broadcasts, but only while a user is logged in. The extras JSON on each push is
 * parsed for id, type, friendId, typeName and sendTime. When a notification is received, the
 * receiver posts a notification with or without sound, marks the matching category unread in the
 * "mimi" preferences, and re-broadcasts the parsed fields inside the app. When a notification is
 * opened, it starts either the chat screen or the main screen. The sound choice comes from the
 * "isOpenSound" flag in the "mimiSound" preferences, and the unread flags use the SP_* keys
 * declared here.
 */
package com.brabevia.mimi.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.fragment.ChatFragmentNew;
import com.brabevia.mimi.fragment.CircleChatFragment;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.ui.MainActivity;
import com.brabevia.mimi.util.MiMiLogin;

import org.json.JSONObject;

/**
 * 继承BroadcastReceiver,监听接收极光推送消息
 */

public class MimiReceiver extends BroadcastReceiver {

    /**
     * The application singleton is captured when the receiver object is built and supplies the
     * login state, the logged-in user and the context used for the re-broadcasts below.
     */
    private MiMiApplication mMiMiApplication = MiMiApplication.getInstance();
    /**
     * Overwritten from the logged-in user on each delivery and then only written to the log.
     */
    private String          userId           = null;

    public AudioManager     mAudioManager    = (AudioManager) mMiMiApplication.getSystemService(Context.AUDIO_SERVICE);

    public static boolean   PROMTTONE_OPEN_OR_SHUT  = true;    //消息提示音是否开启
    /**
     * Put on the MainActivity intent as both the extra key and its value when a non-chat
     * notification is opened.
     */
    public static final String MIMI_RECEIVER_TAG = "com.brabevia.mimi.MimiReceiver";
    /**
     * The friend and circle actions reuse the action constants defined by the two chat fragments,
     * so broadcasts sent from here carry exactly those action names; the other category actions
     * are plain strings.
     */
    public static final String BROADCAST_FRIEND  = ChatFragmentNew.ACTION_HAVE_NEW_FRIEND_MSG;
    public static final String BROADCAST_CIRCLE  = CircleChatFragment.HAVEN_NEW_CIRCLE_MSG_ACTION;
    public static final String BROADCAST_SYSTEM  = "system";
    public static final String BROADCAST_ACT     = "act";
    public static final String BROADCAST_ORDER   = "order";
    public static final String BROADCAST_RED_PACKET = "redPacket";
    public static final String BROADCAST_TRENDS = "trends";

    /**
     * Keys in the "mimi" preferences file; when a push of a category arrives, its key is set to
     * false, marking that category as unread.
     */
    public static final String SP_FRIEND         = "friendIsRead";
    public static final String SP_CIRCLE         = "circleIsRead";
    public static final String SP_SYSTEM         = "systemIsRead";
    public static final String SP_ACT            = "activityIsRead";
    public static final String SP_TRENDS         = "trendsIsRead";
    public static final String SP_ORDER = "orderIsRead";
    public static final String SP_RED_PACKET = "redPackageIsRead";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Login gate: without a logged-in user the broadcast is dropped before any parsing,
        // preference write or notification.
        if (mMiMiApplication.isLogin()) {
            userId = MiMiApplication.getInstance().getUser_2().getId();
            Log.i("ID","onReceive====>中userId" + userId);
        } else {
            return;
        }

        // get broadcast Action
        String action = intent.getAction();
        Log.i("ID", "接收的广播的动作intent.getAction()==>" + intent.getAction());

        Bundle bundle = intent.getExtras();
        String msgType = null;
        String typeName = null;
        String msgId = null;
        String sendTime = null;
        // JPush's EXTRA_EXTRA string carries the JSON object with the message fields parsed below.
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        Log.i("ID", "消息附加数据extras===>" + extras);
        String friendId = null;

        // sharepreferences对象，用于存储每一个消息是否读。
        SharedPreferences sp = context.getSharedPreferences("mimi", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Defaults to -1 when the intent has no notification id; the value is copied onto each
        // category broadcast below.
        int notificationId = intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, -1);
        Log.i("ID", "JPushInterface.EXTRA_NOTIFICATION_ID==>" + JPushInterface.EXTRA_NOTIFICATION_ID);
        // 解析消息附加消息
        try {
            // If this throws (missing or malformed extras), the catch only logs it and every
            // parsed field stays null, so no typeName branch matches and an opened notification
            // takes the main-screen route.
            JSONObject msgObj = new JSONObject(extras);
            Log.i("ID", "解析附加消息msgObj====>" + msgObj);

            // The empty-string defaults mean a key missing from a valid object yields "" rather
            // than null, which then simply fails every comparison below.
            msgId = msgObj.optString("id", "");
            msgType = msgObj.optString("type", "");
            friendId = msgObj.optString("friendId", "");

            msgObj.optInt("status");
            typeName = msgObj.optString("typeName", "");
            sendTime = msgObj.optString("sendTime", "");
            Log.i("ID", "消息类型typeName===>" + typeName);

        } catch (Exception e) {
            Log.e("ID", "解析附加消息失败extras===>" + extras, e);
        }
        // Sound preference lives in its own "mimiSound" file; the default of true means sound is
        // on until the flag is stored as false.
        SharedPreferences spSound = context.getSharedPreferences("mimiSound", Context.MODE_PRIVATE);
        boolean isOpen = spSound.getBoolean("isOpenSound", true);
        Log.i("ID", "isOpen=spSound==>" + isOpen);
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) { // 接收到通知的广播
            if (mMiMiApplication.isLogin()) {
                // Calls MiMiLogin.getUserMsg with the receiver context on every received
                // notification.
                MiMiLogin.getUserMsg(context);
            }

            if (isOpen) {
                try {
                    Log.i("ID", "进入打开声音按钮===>");
                    // With sound on, a bare Notification carrying only a sound Uri is posted under
                    // id 1; the Uri points to an app resource built from the package name and a
                    // fixed numeric id. An IllegalStateException from this block is caught and
                    // printed, so the category dispatch below still runs.
                    NotificationManager manger = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification notification = new Notification();
                    notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131034114");
                    manger.notify(1, notification);
                } catch (java.lang.IllegalStateException e) {
                    e.printStackTrace();
                }
            } else {
                // With sound off, the same id 1 is posted with defaults cleared, so no default
                // sound or vibration is requested; each post under id 1 replaces this app's
                // previous notification with that id.
                NotificationManager manger = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification = new Notification();
                notification.defaults = 0;
                manger.notify(1, notification);
            }

            // Dispatch on typeName across seven names. Each branch builds an intent with its
            // BROADCAST_* action and copies msgId, sendTime and the notification id onto it; every
            // branch except circle also copies friendId. It then commits its SP_* flag as false
            // before sending through the application context. An unknown or empty typeName sends
            // nothing and changes no flag.
            if ("好友消息".equals(typeName)) {

                Intent intentSendBroadcastGetNewFriendMsg = new Intent(BROADCAST_FRIEND);
                intentSendBroadcastGetNewFriendMsg.putExtra("friendId", friendId);
                intentSendBroadcastGetNewFriendMsg.putExtra("msgId", msgId);
                intentSendBroadcastGetNewFriendMsg.putExtra("sendTime", sendTime);
                intentSendBroadcastGetNewFriendMsg.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, notificationId);
                editor.putBoolean(SP_FRIEND, false);
                // commit is synchronous, so the unread flag is already stored when the broadcast
                // below is sent.
                editor.commit();
                Log.i("ID", "放好友消息广播==》");
                mMiMiApplication.sendBroadcast(intentSendBroadcastGetNewFriendMsg);
            } else if ("圈子消息".equals(typeName)) {
                Log.i("ID", "MsgModel.MSG_TYPE_CIRCLE====>进入圈子消息");
                // Circle broadcasts carry no friendId, unlike the other six categories.
                Intent intentSendBroadcastGetNewCircleMsg = new Intent(BROADCAST_CIRCLE);
                intentSendBroadcastGetNewCircleMsg.putExtra("msgId", msgId);
                intentSendBroadcastGetNewCircleMsg.putExtra("sendTime", sendTime);
                intentSendBroadcastGetNewCircleMsg.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, notificationId);
                editor.putBoolean(SP_CIRCLE, false);
                editor.commit();
                mMiMiApplication.sendBroadcast(intentSendBroadcastGetNewCircleMsg);
                Log.i("ID", "发送广播成功circleIsRead======>");
            } else if ("系统消息".equals(typeName)) {

                // Despite the friend-style local name, this intent uses BROADCAST_SYSTEM; its
                // notification id is attached after the commit, which still happens before
                // sending.
                Intent intentSendBroadcastGetNewFriendMsg = new Intent(BROADCAST_SYSTEM);
                intentSendBroadcastGetNewFriendMsg.putExtra("friendId", friendId);
                intentSendBroadcastGetNewFriendMsg.putExtra("msgId", msgId);
                intentSendBroadcastGetNewFriendMsg.putExtra("sendTime", sendTime);
                editor.putBoolean(SP_SYSTEM, false);
                editor.commit();
                intentSendBroadcastGetNewFriendMsg.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, notificationId);
                mMiMiApplication.sendBroadcast(intentSendBroadcastGetNewFriendMsg);
            } else if ("动态公告".equals(typeName)) {

                Intent intentSendBroadcastGetNewTrendsMsg = new Intent(BROADCAST_TRENDS);
                intentSendBroadcastGetNewTrendsMsg.putExtra("friendId", friendId);
                intentSendBroadcastGetNewTrendsMsg.putExtra("sendTime", sendTime);
                intentSendBroadcastGetNewTrendsMsg.putExtra("msgId", msgId);
                intentSendBroadcastGetNewTrendsMsg.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, notificationId);

                editor.putBoolean(SP_TRENDS, false);
                editor.commit();
                mMiMiApplication.sendBroadcast(intentSendBroadcastGetNewTrendsMsg);
                Log.i("ID", "动态公告===>sendBroadCast");
            } else if ("活动消息".equals(typeName)) {

                Intent intentSendBroadcastGetNewFriendMsg = new Intent(BROADCAST_ACT);
                intentSendBroadcastGetNewFriendMsg.putExtra("friendId", friendId);
                intentSendBroadcastGetNewFriendMsg.putExtra("msgId", msgId);
                intentSendBroadcastGetNewFriendMsg.putExtra("sendTime", sendTime);
                intentSendBroadcastGetNewFriendMsg.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, notificationId);

                editor.putBoolean(SP_ACT, false);
                editor.commit();
                mMiMiApplication.sendBroadcast(intentSendBroadcastGetNewFriendMsg);
            } else if ("订单消息".equals(typeName)) {

                Intent intentSendBroadcastGetNewFriendMsg = new Intent(BROADCAST_ORDER);
                intentSendBroadcastGetNewFriendMsg.putExtra("friendId", friendId);
                intentSendBroadcastGetNewFriendMsg.putExtra("msgId", msgId);
                intentSendBroadcastGetNewFriendMsg.putExtra("sendTime", sendTime);
                intentSendBroadcastGetNewFriendMsg.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, notificationId);

                editor.putBoolean(SP_ORDER, false);
                editor.commit();
                mMiMiApplication.sendBroadcast(intentSendBroadcastGetNewFriendMsg);
            } else if ("红包消息".equals(typeName)) {

                Intent intentSendBroadcastGetNewFriendMsg = new Intent(BROADCAST_RED_PACKET);
                intentSendBroadcastGetNewFriendMsg.putExtra("friendId", friendId);
                intentSendBroadcastGetNewFriendMsg.putExtra("msgId", msgId);
                intentSendBroadcastGetNewFriendMsg.putExtra("sendTime", sendTime);
                intentSendBroadcastGetNewFriendMsg.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, notificationId);

                editor.putBoolean(SP_RED_PACKET, false);
                editor.commit();
                mMiMiApplication.sendBroadcast(intentSendBroadcastGetNewFriendMsg);
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) { // 用户点击打开了通知
            // Opened branch: msgType "3" opens ChatFragmentNew inside FragmentContainerActivity
            // for the parsed friendId. FLAG_ACTIVITY_NEW_TASK is needed because the start comes
            // from a receiver context rather than an activity.
            if ("3".equals(msgType)) {
                // 进入聊天界面
                Intent intentToChat = new Intent(context, FragmentContainerActivity.class);
                intentToChat.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentToChat.putExtra("FRAGMENT_CLASS_NAME", ChatFragmentNew.class.getName());
                intentToChat.putExtra("friendId", friendId);
                context.startActivity(intentToChat);
            } else {
                // Any other msgType, including "" or null after a failed parse, opens MainActivity
                // tagged with MIMI_RECEIVER_TAG.
                Intent intentToMsg = new Intent(context, MainActivity.class);
                intentToMsg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentToMsg.putExtra(MIMI_RECEIVER_TAG, MIMI_RECEIVER_TAG);
                context.startActivity(intentToMsg);
                // The tab index is set through MainActivity's static method right after
                // startActivity returns, not through the intent.
                MainActivity.setCurrSelectionByIndex(2);
            }

        }

    }

}
