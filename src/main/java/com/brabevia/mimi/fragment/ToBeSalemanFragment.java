/*
 * Lets a logged-in user apply to become a marketer by entering a name, a store, an email, a QQ
 * number, an Alipay account and a payment password. On creation it checks login; if the user is
 * logged out it opens the login screen and stops, otherwise loadUIData fetches the user's existing
 * marketer details. userDoInUI fills in and locks any fields the server already holds and keeps
 * the result in user, and onClick validates the form and posts the application, adding flags from
 * user so values already set are not sent again. The store comes from a picker screen started for
 * result and returned through onActivityResult into selectedStore.
 */
package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.AreaModel;
import com.brabevia.mimi.model.CityModel;
import com.brabevia.mimi.model.StoreModel;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.Md5;
import com.brabevia.mimi.util.ParsUtil;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

import java.util.ArrayList;
import java.util.List;

public class ToBeSalemanFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.view_title_bar_ref)
    private View titleBarView;

    private TitleBarViewControllerNew titleBarViewController;

    @ViewInject(R.id.et_pwd)
    private EditText etPassword;

    @ViewInject(R.id.et_pwd_confirm)
    private EditText etPwdConfirm;

    @ViewInject(R.id.et_name)
    private EditText et_Username;

    @ViewInject(R.id.et_qq)
    private EditText et_qq;

    @ViewInject(R.id.et_email)
    private EditText etEmail;

    @ViewInject(R.id.et_alipay)
    private EditText etAlipay;

    @ViewInject(R.id.et_select)
    private TextView et_select;

    @ViewInject(R.id.cb_agree_protocol)
    private CheckBox cbAgreeProtocol;

    @ViewInject(R.id.btn_submit)
    private Button btnSubmit;

    /**
     * Details fetched by loadUIData; stays null if the fetch has not returned, failed, or was
     * skipped because the user was not logged in, and in that case submit sends new password
     * hashes.
     */
    private UserModel user;

    /**
     * Set only from the picker's result; submit is refused while it is null.
     */
    private StoreModel selectedStore;

    /**
     * Request code for the store picker, matched in onActivityResult.
     */
    public static final int REQUEST_CODE_GET_STORE = 2;

    /**
     * Async tags passed to loadData and routed in userDoInUI.
     */
    private static final int ASYNC_NUM_USER_APPLY2MARKETER = 10001;

    private static final int ASYNC_NUM_GET_GETMARKETER = 10002;
    public static final String TAG_ARG_CITIES = "TAG_ARG_CITIES";
    private ArrayList<CityModel> cities = new ArrayList<CityModel>();

    private List<AreaModel> areas = new ArrayList<AreaModel>();

    private MiMiApplication mimiApplication = MiMiApplication.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.to_be_saleman, null);
        ViewUtils.inject(this, view);
        btnSubmit.setOnClickListener(this);
        et_select.setOnClickListener(this);
        initTitleBar();
        mimiApplication = MiMiApplication.getInstance();

        // When the user is not logged in, the view is returned without calling loadUIData, so user
        // stays null and no fields are prefilled.
        if (!mimiApplication.isLogin()) {
            showToast("还未登陆，或登陆已超时，请重新登陆！");
            Intent intent = FragmentContainerActivity
                    .getFragmentContainerActivityIntent(getActivity(), LoginFragment.class);
            intent.putExtra("fromLoginTag", "MessageActivity");
            startActivity(intent);
            return view;
        }

        loadUIData();
        return view;
    }

    private void initTitleBar() {
        titleBarViewController = new TitleBarViewControllerNew(titleBarView);
        titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
        titleBarViewController.back.setVisibility(View.VISIBLE);
        titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        });
        titleBarViewController.title.setVisibility(View.VISIBLE);
        titleBarViewController.title.setText("申请加入咪族");

    }

    /**
     * 处理网络请求结果并更新界面
     */

    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
        switch (async_tag) {
            case ASYNC_NUM_USER_APPLY2MARKETER:
                if (commonHandleHttpError(httpTask, commonRespInfo)) {
                    // A successful request still needs respCode "1"; any other code shows the
                    // server's message. On success the cached user is flagged as a marketer and
                    // RESULT_OK is set for the caller before this screen closes.
                    if ("1".equals(commonRespInfo.respCode)) {
                        showToast("欢迎您加入咪族，可以赚取自己的红包啦！");
                        mimiApplication.getUser_2().setIsMarketer("1");
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        showToast(commonRespInfo.respMsg);
                    }
                }else if (commonRespInfo != null) {
                    showToast(commonRespInfo.respMsg);
                }
                break;
            case ASYNC_NUM_GET_GETMARKETER:
                if (commonHandleHttpError(httpTask, commonRespInfo)) {
                    // Each non-empty value is filled in and its field disabled, so the user cannot
                    // edit data the server already holds.
                    user = JSON.parseObject(commonRespInfo.data,
                            UserModel.class);
                    if (user != null) {

                        if (!TextUtils.isEmpty(user.getUserName())) {
                            et_Username.setText(user.getUserName());
                            et_Username.setEnabled(false);
                        }

                        if (!TextUtils.isEmpty(user.getEmail())) {
                            etEmail.setText(user.getEmail());
                            etEmail.setEnabled(false);
                        }
                        if (!TextUtils.isEmpty(user.getQq())) {
                            et_qq.setText(user.getQq());
                            et_qq.setEnabled(false);
                        }
                        if (!TextUtils.isEmpty(user.getAlipay())) {
                            etAlipay.setText(user.getAlipay());
                            etAlipay.setEnabled(false);
                        }

                        // When a payment password already exists, both fields get a six-character
                        // mask. That mask passes the 6–32 length check and matches its confirm
                        // field, and the isSetPay branch in onClick then sends the flag instead of
                        // hashing the mask.
                        if (TextUtils.equals("1", user.getIsSetPay())) {
                            etPassword.setText("******");
                            etPwdConfirm.setText("******");
                            etPassword.setEnabled(false);
                            etPwdConfirm.setEnabled(false);
                        }
                    }
                }
            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_GET_STORE:
                // Any returned intent replaces the current selection and updates the displayed
                // store name.
                if (data != null) {
                    selectedStore = (StoreModel) data.getSerializableExtra("TAG_RESULT_SELECTED_STORE");
                    et_select.setText(selectedStore.getStoreName());
                }
                break;

            default:
                break;
        }
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Checks run in a fixed order and stop at the first failure with one toast:
                // agreement, name, store, email (present and accepted by ParsUtil.ParseEmail), QQ,
                // Alipay, password length, then confirmation.
                if (!cbAgreeProtocol.isChecked()) {
                    showToast("您必须同意我们的用后协议才能注册");
                    break;
                }
                String name = et_Username.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast("姓名不能为空");
                    break;
                }
                if (selectedStore == null) {
                    showToast("请选择店铺");
                    break;
                }
                String email = etEmail.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    showToast("绑定的邮箱地址不能为空");
                    break;
                } else if (!ParsUtil.ParseEmail(email)) {
                    showToast("请输入正确的邮箱地址");
                    break;
                }

                String qq = et_qq.getText().toString().trim();
                if (TextUtils.isEmpty(qq)) {
                    showToast("绑定的QQ不能为空");
                    break;
                }

                String alipay = etAlipay.getText().toString().trim();
                if (TextUtils.isEmpty(alipay)) {
                    showToast("支付宝账号不能为空");
                    break;
                }
                String password = etPassword.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    showToast("密码不能为空");
                    break;
                } else if ((password.length() < 6 || password.length() > 32)) {
                    showToast("密码输入有误，请重新输入");
                    break;
                }
                String pwdConfirm = etPwdConfirm.getText().toString().trim();
                if (!password.equals(pwdConfirm)) {
                    showToast("两次密码输入不一致，请检查后再输入");
                    break;
                }
                RequestParams params = new RequestParams();
                params.addBodyParameter("userName", name);
                params.addBodyParameter("storeId", selectedStore.getId());
                params.addBodyParameter("qq", qq);
                params.addBodyParameter("email", email);
                params.addBodyParameter("alipay",
                        alipay);
                // When the fetched user already has an Alipay account, that stored value is also
                // sent as isSetAlipay.
                if (user != null && !TextUtils.isEmpty(user.getAlipay())) {
                    params.addBodyParameter("isSetAlipay", user.getAlipay());
                }
                // If a payment password already exists, only the flag is sent; otherwise both
                // entries, already checked equal, are hashed with Md5.toMd5 and sent.
                if (user != null && TextUtils.equals("1", user.getIsSetPay())) {
                    params.addBodyParameter("isSetPay", user.getIsSetPay());
                } else {
                    String passwordMd5 = Md5.toMd5(password);
                    String rePasswordMd5 = Md5.toMd5(pwdConfirm);
                    params.addBodyParameter("setPay", passwordMd5);
                    params.addBodyParameter("reSetPay", rePasswordMd5);
                }
                // The reply returns through userDoInUI under ASYNC_NUM_USER_APPLY2MARKETER.
                loadData(ASYNC_NUM_USER_APPLY2MARKETER, HttpRequest.HttpMethod.POST, "http://api.example/mobile/default/applyMarketer", params, true, false);
                break;
            case R.id.et_select:
                Intent intentGetStore =
                        FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), ToBeSalemanSelectStoreFragment.class);
                // The current selection, which may be null, is passed to the picker; its result
                // comes back under REQUEST_CODE_GET_STORE.
                intentGetStore.putExtra("selectedStore", selectedStore);
                startActivityForResult(intentGetStore, REQUEST_CODE_GET_STORE);
                break;
            default:
                break;
        }

    }

    private void loadUIData() {
        RequestParams params = new RequestParams();
        // The user is identified by the application's token; the reply is handled under
        // ASYNC_NUM_GET_GETMARKETER.
        params.addBodyParameter("token", mimiApplication.getToken());
        loadData(ASYNC_NUM_GET_GETMARKETER, HttpRequest.HttpMethod.POST, "http://api.example/mobile/default/marketer", params, true, false);
    }
}
