/*
 * Registers a new account by phone number: the user asks for an SMS code, then fills in phone,
 * password and code and submits. onClick checks the input and starts tagged POST requests, and
 * userDoInUI receives each reply and picks its branch by the same tag. Asking for a code also
 * registers an SMS content observer, whose messages reach the handler and fill the code field, and
 * starts a 60-second countdown kept on the button's tag. onDestroy releases both. A successful
 * registration saves the credentials to preferences and returns them to the calling activity as
 * its result.
 */
package com.brabevia.mimi.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.GetVerifyCodeButtonTimer;
import com.brabevia.mimi.util.Md5;
import com.brabevia.mimi.util.VerifySMSUtil;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

/**
 * 注册fragment 新版
 */

public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request tags passed to loadData; userDoInUI compares async_tag against them to tell the code
     * reply from the registration reply.
     */
    private static final int ASYNC_NUM_GET_REG_VERIFY_CODE = 10001;
    private static final int ASYNC_NUM_USER_REGISTER = 10002;
    /**
     * Request code for the terms screen; onActivityResult matches on it before ticking the
     * agreement box.
     */
    private static final int REQUEST_CODE_RUL = 10003;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_password)
    private EditText et_password;
    @ViewInject(R.id.et_note_code)
    private EditText et_note_code;
    @ViewInject(R.id.get_note_code)
    private Button get_note_code;
    @ViewInject(R.id.to_mimi_rule)
    private TextView to_mimi_rule;
    @ViewInject(R.id.to_register)
    private Button to_register;
    @ViewInject(R.id.agree_mimi_rul)
    private CheckBox agree_mimi_rul;
    @ViewInject(R.id.view_title_bar)
    private View titleBarView;
    private TitleBarViewControllerNew titleBarViewController;
    @ViewInject(R.id.content_wrap)
    private View content_wrap;

    /**
     * Set in onCreateView and used by the touch listener on content_wrap to close the soft
     * keyboard.
     */
    InputMethodManager imm;


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    smsContent = (String) msg.obj;
                    //在自己应用的输入框上显示短信内容
                    et_note_code.setText(smsContent);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The single registered SMS observer; it is unregistered before being replaced on each code
     * request and again in onDestroy, so repeated taps never stack observers.
     */
    private VerifySMSUtil verifySMSUtil = null;
    private String smsContent;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_fragment_new, null);
        // Fills the @ViewInject fields from the inflated view; every field use below depends on
        // this having run first.
        ViewUtils.inject(this, view);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        get_note_code.setOnClickListener(this);
        to_register.setOnClickListener(this);
        to_mimi_rule.setOnClickListener(this);

        content_wrap.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
                // Returning false lets the touch go on to the views inside, so closing the
                // keyboard does not swallow taps.
                return false;
            }
        });

        initTitleBar();
        return view;
    }


    private void initTitleBar() {
        titleBarViewController = new TitleBarViewControllerNew(titleBarView);
        titleBarViewController.back.setVisibility(View.VISIBLE);
        titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Finishing here sets no result, so the caller gets the default canceled result
                // rather than RESULT_OK.
                getActivity().finish();
            }
        });
        titleBarViewController.title.setVisibility(View.VISIBLE);
        titleBarViewController.title.setText("注册咪咪");
    }

    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
                           CommonRespInfo commonRespInfo) {
        if (async_tag == ASYNC_NUM_GET_REG_VERIFY_CODE) {// 验证码
            // The success toast and countdown only happen when commonHandleHttpError returns true
            // for this reply.
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                showToast("验证码已经发送，请您查收");
                // 60000 ms total with 1000 ms ticks, i.e. sixty one-second steps; the timer is
                // stored on the button tag so onDestroy can cancel it.
                GetVerifyCodeButtonTimer countdownTimer = new GetVerifyCodeButtonTimer(
                        get_note_code, 60000, 1000);
                countdownTimer.start();
                get_note_code.setTag(countdownTimer);
            }
        } else if (async_tag == ASYNC_NUM_USER_REGISTER) {// 注册
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                // The extras use trimmed text, while the preferences below store the raw text, so
                // an entry with trailing spaces is returned without them but saved with them.
                Intent data = new Intent();
                data.putExtra("userName",
                        et_phone.getText().toString().trim());
                data.putExtra("passWord",
                        et_password.getText().toString().trim());
                // 保存密码
                SharedPreferences sp = getActivity().getSharedPreferences(
                        "PassWord", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("username", et_phone.getText()
                        .toString());
                editor.putString("password", et_password.getText()
                        .toString());
                // Stored as the string "false", not a boolean, so readers must compare strings.
                editor.putString("autoLogin", "false");
                // commit writes synchronously, so the values are on disk before the activity
                // finishes below.
                editor.commit();

                // The caller reads userName and passWord from this intent when it sees RESULT_OK.
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_note_code:
                String userName = et_phone.getText().toString().trim();

                // Only emptiness is checked before asking for a code; the 11-character rule
                // applies only when registering.
                if (TextUtils.isEmpty(userName)) {
                    showToast("请输入正确的手机号");
                } else {
                    // 监听短信，自动填入验证码
                    ContentResolver resolver = getActivity().getContentResolver();
                    if (verifySMSUtil != null) {
                        resolver.unregisterContentObserver(verifySMSUtil);
                    }
                    verifySMSUtil = new VerifySMSUtil(getActivity(), handler);

                    resolver.registerContentObserver(Uri.parse("content://sms"), true, verifySMSUtil);

                    RequestParams requestParams = new RequestParams();
                    requestParams.addBodyParameter("phone", userName);
                    // codeType "0" goes with the phone number in the code request.
                    requestParams.addBodyParameter("codeType", "0");
                    loadData(ASYNC_NUM_GET_REG_VERIFY_CODE, HttpRequest.HttpMethod.POST,
                            "http://api.service.example/mobile/default/getRegVerifyCode",
                            requestParams, true, false);
                }
                break;
            case R.id.to_register:
                // Checks run in this order: agreement box, then an 11-character phone number, then
                // code, then password; the first failure shows its toast and stops.
                if (!agree_mimi_rul.isChecked()) {
                    showToast("您必须同意我们的用后协议才能注册");
                } else {
                    String mobile = et_phone.getText().toString().trim();
                    // Length is taken after trimming, so a 10- or 12-character entry is rejected
                    // here.
                    if (mobile.length() != 11) {
                        showToast("请输入正确的手机号");
                    } else {
                        String password = et_password.getText().toString().trim();
                        String code = et_note_code.getText().toString().trim();

                        if (TextUtils.isEmpty(mobile)) {
                            showToast("用户名不能为空");
                        } else if (TextUtils.isEmpty(code)) {
                            showToast("请输入您收到的验证码");
                        } else if (TextUtils.isEmpty(password)) {
                            showToast("密码不能为空");
                        } else if (password.length() < 6
                                || password.length() > 32) {
                            // Passwords must be 6 to 32 characters after trimming, both ends
                            // inclusive; 5 or 33 fail.
                            showToast("密码输入有误，请重新输入");
                        } else {
                            // The request carries the Md5.toMd5 result in place of the typed text.
                            password = Md5.toMd5(password);
                            String imei_id = MiMiApplication.getDEVICE_ID();
                            RequestParams requestParams = new RequestParams();
                            requestParams.addBodyParameter("regKey", mobile);
                            requestParams.addBodyParameter("password", password);
                            requestParams.addBodyParameter("code", code);
                            // terminal is always sent as the string "1".
                            requestParams.addBodyParameter("terminal", String.valueOf(1));
                            requestParams.addBodyParameter("deviceId", imei_id);
                            loadData(ASYNC_NUM_USER_REGISTER, HttpRequest.HttpMethod.POST,
                                    "http://api.service.example/mobile/default/reg", requestParams,
                                    true, false);
                        }
                    }

                }
                break;
            case R.id.to_mimi_rule:
                Intent intent = FragmentContainerActivity
                        .getFragmentContainerActivityIntent(getActivity(),
                                MiMiRuleFragment.class);
                // The terms screen's result comes back through onActivityResult with
                // REQUEST_CODE_RUL.
                startActivityForResult(intent, REQUEST_CODE_RUL);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_RUL) {
            if (resultCode == Activity.RESULT_OK) {
                // Only RESULT_OK ticks the box; any other result leaves it as it was.
                agree_mimi_rul.setChecked(true);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // verifySMSUtil is null unless a code was requested, so there is nothing to unregister
        // otherwise.
        if (verifySMSUtil != null) {
            getActivity().getContentResolver().unregisterContentObserver(verifySMSUtil);
        }
        // The tag holds a timer only after a successful code request, hence the instanceof check
        // before cancelling.
        if (get_note_code != null && get_note_code.getTag() instanceof GetVerifyCodeButtonTimer) {
            ((GetVerifyCodeButtonTimer) get_note_code.getTag()).cancel();
        }
    }

}
