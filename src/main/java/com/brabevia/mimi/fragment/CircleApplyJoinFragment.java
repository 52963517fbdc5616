/*
 * Sends a request to join one circle. The group id comes from the fragment arguments under
 * TAG_ARG_GROUP_ID, and tapping the send button posts it together with the trimmed verification
 * message. The reply returns to userDoInUI as ASYNC_NUM_GROUP_APPLY_TO_GROUP; on success it shows
 * a toast and closes the host activity.
 */
package com.brabevia.mimi.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

/**
 * 申请加入圈子
 */
public class CircleApplyJoinFragment extends BaseFragment implements View.OnClickListener {
    @ViewInject(R.id.view_title_bar_ref)
    private View titleBarView;
    private TitleBarViewControllerNew titleBarViewController;

    @ViewInject(R.id.et_verify_msg)
    private EditText etVerifyMsg;
    @ViewInject(R.id.btn_send_verify_msg)
    private Button btnSendVerifyMsg;

    /**
     * The only request this fragment sends; userDoInUI matches on it.
     */
    private static final int ASYNC_NUM_GROUP_APPLY_TO_GROUP = 0;


    /**
     * Argument key that callers must set, because onCreateView reads it from getArguments().
     */
    public static final String TAG_ARG_GROUP_ID = "TAG_ARG_GROUP_ID";
    private String groupId;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.apply_join_circle, null);

        // Injection must come before initTitleBar and the listener setup, since both use fields it
        // fills.
        ViewUtils.inject(this, rootView);
        initTitleBar();

        groupId = getArguments().getString(TAG_ARG_GROUP_ID);
        btnSendVerifyMsg.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void userDoInUI(int asyncNum, Object result, HttpTask httpTask,
                           CommonRespInfo commonRespInfo) {
        if (ASYNC_NUM_GROUP_APPLY_TO_GROUP == asyncNum) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                showToast("验证消息发送成功");
                getActivity().finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (R.id.btn_send_verify_msg == viewId) {
            RequestParams params = new RequestParams();
            // The text is trimmed, so input that is blank or only whitespace shows a toast and
            // sends nothing.
            String verifyString = etVerifyMsg.getText().toString().trim();
            if (TextUtils.isEmpty(verifyString)){
                showToast("请输入验证信息");
            } else {
                params.addBodyParameter("groupId", groupId);
                params.addBodyParameter("verifyMsg", verifyString);
                loadData(ASYNC_NUM_GROUP_APPLY_TO_GROUP, HttpRequest.HttpMethod.POST,
                        "http://app.example/mobile/group/apply2Group", params, true, false);
            }
        }

    }

    /**
     * Shows the back button, which closes the host activity, and the title on the topbar
     * background.
     */
    public void initTitleBar() {
        titleBarViewController = new TitleBarViewControllerNew(titleBarView);
        titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
        titleBarViewController.back.setVisibility(View.VISIBLE);
        titleBarViewController.title.setText("圈内成员");
        titleBarViewController.title.setVisibility(View.VISIBLE);
        titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }
}
