/*
 * Edits an existing circle. onCreateView fills the form from extras on the host activity's intent,
 * and the finish button posts the name, description, store, image key and verify mode to the edit
 * endpoint. A new picture comes from the camera (request 60001, read from
 * GetUserHeadUtils.TEMP_PHOTO_PATH by a delayed handler message) or from the gallery (request
 * 60002). Either way the picture is Base64-encoded and uploaded under ASYNC_NUM_IMG_BASE1.
 * userDoInUI takes both replies: a successful upload supplies the imgKey that a later submit
 * sends, and a successful edit closes the activity. The store is chosen on a separate screen and
 * returns through onActivityResult, which updates selectedStore and storeId.
 */
package com.brabevia.mimi.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import com.brabevia.mimi.model.StoreModel;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.GetUserHeadUtils;
import com.brabevia.mimi.util.ImageCompress;
import com.brabevia.mimi.util.PhotoUtil;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Description: 修改圈子
 */
public class CircleAlertFragment extends BaseFragment {
    @ViewInject(R.id.view_title_bar_circle_alert)
    private View titleBarView;
    /**
     * Built by initTitleBar from titleBarView, so it exists only after onCreateView has run the
     * injection.
     */
    private TitleBarViewControllerNew titleBarViewControllerNew;
    @ViewInject(R.id.et_circle_name)
    private EditText etCircleName;
    @ViewInject(R.id.et_circle_desc)
    private EditText etCircleDesc;
    @ViewInject(R.id.tv_circle_store)
    private TextView tvCircleStore;
    /**
     * Unlike most widgets here, only ViewUtils.inject fills this field, so its click listener must
     * be set after the inject call in onCreateView.
     */
    @ViewInject(R.id.btn_circle_finish)
    private Button btnCirclefinish;
    @ViewInject(R.id.rg_verify_rule)
    private RadioGroup rgVerifyRule;
    @ViewInject(R.id.rb_everybody)
    private RadioButton rbErerybody;
    @ViewInject(R.id.rb_verify)
    private RadioButton rbVerify;
    @ViewInject(R.id.rb_nobody)
    private RadioButton rbNobody;
    @ViewInject(R.id.btn_add_image)
    private Button btn_add_image;
    @ViewInject(R.id.iv_image01)
    private ImageView iv_image01;
    /**
     * Bitmap of the last picked or shot picture; iv_image01 shows it only once the upload reply
     * succeeds.
     */
    private Bitmap currentbitmap;
    public static final String TAG_ARG_STORE_TYPES = "TAG_ARG_STORE_TYPES";
    public static final String TAG_ARG_CITIES = "TAG_ARG_CITIES";
    /**
     * Request code for the store picker; the camera and gallery results use the literal codes
     * 60001 and 60002 instead.
     */
    private static final int REQUEST_CODE_SELECT_CIRCLE_STORE = 10003;
    /**
     * Server key of the circle picture: it starts from the intent's imgKey extra (an empty string
     * when that extra is absent), each successful upload reply replaces it, and submit sends it as
     * it stands.
     */
    private String imgKey = null;
    /**
     * Only ASYNC_CIRCLE_ALERT and ASYNC_NUM_IMG_BASE1 are passed to loadData in this class, and
     * userDoInUI branches on those two.
     */
    private static final int ASYNC_NUM_ADD_GROUP = 1001;
    private static final int ASYNC_NUM_IMG_BASE = 1002;
    private static final int ASYNC_CIRCLE_ALERT = 1003;
    private static final int ASYNC_NUM_IMG_BASE1 = 1004;

    private String mImgUri = null;
    private String circleId = null;
    private String circleName = null;
    private String circleDesc = null;
    private String storeName = null;
    private String storeId = null;
    /**
     * Verify code. Both reading the intent and submitting map 1, 2 and 3 to rbErerybody, rbVerify
     * and rbNobody. It is null until the intent or a checked button sets it.
     */
    private Integer mVerify = null;

    /**
     * Replaced by the parsed data of each successful upload reply; only its imgKey is read.
     */
    private UserModel user = new UserModel();

    /**
     * Runs 1500 ms after a camera result, whatever the message. If the temp photo file exists,
     * ImageCompress.ZipImg compresses it into bOut and returns the bitmap kept in currentbitmap;
     * the bytes are then Base64-encoded and posted as the upload.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            Log.e("TEMP_PHOTO_PATH", "" + GetUserHeadUtils.TEMP_PHOTO_PATH);
            if (new File(GetUserHeadUtils.TEMP_PHOTO_PATH).exists()) {
                try {
                    ByteArrayOutputStream bOut = new ByteArrayOutputStream();
                    // The compressed bytes written into bOut, not the returned bitmap, are what
                    // gets uploaded.
                    currentbitmap = ImageCompress.ZipImg(GetUserHeadUtils.TEMP_PHOTO_PATH, bOut);
                    String bitmapString = Base64.encodeToString(bOut.toByteArray(),
                            Base64.DEFAULT);
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("image", bitmapString);
                    loadData(ASYNC_NUM_IMG_BASE1, HttpRequest.HttpMethod.POST,
                            "http://app.example/mobile/upload/ImgBase64", params, true, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while compressing or encoding only shows the exception message
                    // as a toast, and nothing is uploaded.
                    showToast(e.getMessage());
                }
            } else {
                // No file at the temp path means no upload, just a toast.
                showToast("文件不存在");
            }
        }
    };

    /**
     * Store bound to the circle. It is built from the storeId and storeName extras when storeId is
     * non-empty, replaced by the picker's result, and must be non-null before submit.
     */
    private StoreModel selectedStore;


    /**
     * Keeps the camera's temp photo path, a static field in GetUserHeadUtils, across recreation of
     * the fragment, so the delayed handler can still find the file; onCreate puts the path back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("camaraPath", GetUserHeadUtils.TEMP_PHOTO_PATH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on recreation; a fresh start leaves the static path unchanged.
        if(savedInstanceState != null) {
            GetUserHeadUtils.TEMP_PHOTO_PATH = savedInstanceState.getString("camaraPath");
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.alter_circle,null);
        tvCircleStore = (TextView)view.findViewById(R.id.tv_circle_store);
        btn_add_image = (Button)view.findViewById(R.id.btn_add_image);
        etCircleName = (EditText) view.findViewById(R.id.et_circle_name);
        etCircleDesc = (EditText) view.findViewById(R.id.et_circle_desc);
        rgVerifyRule = (RadioGroup) view.findViewById(R.id.rg_verify_rule);
        rbErerybody = (RadioButton) view.findViewById(R.id.rb_everybody);
        rbVerify = (RadioButton) view.findViewById(R.id.rb_verify);
        rbNobody = (RadioButton) view.findViewById(R.id.rb_nobody);
        iv_image01 = (ImageView) view.findViewById(R.id.iv_image01);
        // The findViewById calls above and this injection fill the same fields; btnCirclefinish
        // and titleBarView come only from the injection.
        ViewUtils.inject(this,view);

        // Tapping the image view itself changes the picture, so the separate add button stays
        // hidden.
        iv_image01.setVisibility(View.VISIBLE);
        btn_add_image.setVisibility(View.GONE);

        Log.e("userDoInUI iv_image01 ＝ ", iv_image01.toString());

        // Form values come from the host activity's intent, not from fragment arguments. Missing
        // string extras become empty strings, except circleId, which may stay null.
        if (null != getActivity().getIntent()){
            circleId = getActivity().getIntent().getStringExtra("circleId");
            circleName = getActivity().getIntent().getStringExtra("groupName")==null?"":
                    getActivity()
                    .getIntent().getStringExtra("groupName");
            circleDesc = getActivity().getIntent().getStringExtra("groupDesc")==null?"":getActivity()
                    .getIntent().getStringExtra("groupDesc");
            storeName = getActivity().getIntent().getStringExtra("storeName")==null?"":getActivity()
                    .getIntent().getStringExtra("storeName");
            storeId = getActivity().getIntent().getStringExtra("storeId")==null?"":getActivity().getIntent()
                    .getStringExtra(
                    "storeId");

            imgKey = getActivity().getIntent().getStringExtra("imgKey")==null?"":getActivity()
                    .getIntent().getStringExtra("imgKey");

            // With no image key the placeholder is shown. Otherwise the global bitmap loader
            // fetches imgKey, rounds the corners with radius 5, and falls back to default_img on
            // failure.
            if (TextUtils.isEmpty(imgKey)) {
                iv_image01.setImageResource(R.drawable.icon_addpic_unfocused);
            } else {
                MiMiApplication.getGlobalBitmapUtils().display(iv_image01, imgKey,
                        new BitmapLoadCallBack<View>() {
                            @Override
                            public void onLoadCompleted(View container, String uri, Bitmap bitmap,
                                                        BitmapDisplayConfig config,
                                                        BitmapLoadFrom from) {
                                ((ImageView) container).setImageBitmap(PhotoUtil.toRoundCorner
                                        (bitmap, 5));
                            }

                            @Override
                            public void onLoadFailed(View container, String uri,
                                                     Drawable drawable) {
                                ((ImageView) container).setImageResource(R.drawable
                                        .default_img);
                            }
                        });
            }



            // With an empty storeId, selectedStore stays null and submit will demand a store
            // choice.
            if (!TextUtils.isEmpty(storeId)) {
                selectedStore = new StoreModel();
                selectedStore.setId(storeId);
                selectedStore.setStoreName(storeName);
            }


            // If the extra is absent, mVerify stays null and no button is checked. An empty value
            // becomes 1. Otherwise it is parsed as an integer, and only 1, 2 or 3 check a button:
            // "2" checks rbVerify, while "4" checks none. A non-numeric value makes
            // Integer.parseInt throw here.
            if (null != getActivity().getIntent().getStringExtra("verify")) {
                String verifyStr = (null == getActivity().getIntent().getStringExtra("verify"))
                        ? ""
                        : getActivity().getIntent().getStringExtra("verify");
                if ("".equals(verifyStr)) {
                    mVerify = 1;
                } else {
                    mVerify = Integer.parseInt(verifyStr);
                }

                if (mVerify == 1) {
                    rbErerybody.setChecked(true);
                } else if (mVerify == 2) {
                    rbVerify.setChecked(true);
                } else if (mVerify == 3) {
                    rbNobody.setChecked(true);
                }
            }

            etCircleName.setText(circleName);
            etCircleDesc.setText(circleDesc);
            tvCircleStore.setText(storeName);
        }

        Log.i("ID","circleId=====>"+circleId);

        initTitleBar();

        // Opens GetUserHeadUtils' picture-source dialog bound to this fragment; onActivityResult
        // handles request 60001 for the camera and 60002 for the gallery.
        iv_image01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = GetUserHeadUtils.getPicGetWaySelectDialog(CircleAlertFragment.this);
                dialog.show();
            }
        });

        tvCircleStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current selectedStore, possibly null, to the picker; the choice comes
                // back under REQUEST_CODE_SELECT_CIRCLE_STORE.
                Intent intent = FragmentContainerActivity
                        .getFragmentContainerActivityIntent(getActivity(),
                                ToBeSalemanSelectStoreFragment.class);
                intent.putExtra("selectedStore", selectedStore);
                startActivityForResult(intent, REQUEST_CODE_SELECT_CIRCLE_STORE);
            }

        });

        btnCirclefinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                circleName = etCircleName.getText().toString();
                circleDesc = etCircleDesc.getText().toString();

                Log.i("ID","circleName===>"+circleName);
                Log.i("ID","circleDesc===>"+circleDesc);

                // An empty name stops the submit before anything else is checked.
                if (TextUtils.isEmpty(circleName)) {
                    showToast("请输入圈子名称！");
                    return;
                }
                // A checked button overrides mVerify. If none is checked, the value from the
                // intent is kept, and the submit stops only when that is null too.
                if (rbErerybody.isChecked()) {
                    mVerify = 1;
                } else if (rbVerify.isChecked()){
                    mVerify = 2;
                } else if (rbNobody.isChecked()) {
                    mVerify = 3;
                } else {
                    if (circleName == null){
                        showToast("请输入圈子名称！");

                        return;
                    }
                    else if (mVerify == null){
                        showToast("请选择圈子的认证方式");
                        return;
                    }
                }

                Log.i("ID","mVerify====>"+String.valueOf(mVerify));
                if(selectedStore==null){
                    showToast("请选择活动店铺");
                    return;
                }
                Log.i("ID","storeId====>"+storeId);
                // storeId is the intent value or the picker's latest choice. imgKey is the intent
                // value or the key from the latest successful upload, so a picture whose upload is
                // still pending is not included.
                RequestParams requestParams = new RequestParams();
                requestParams.addBodyParameter("token", MiMiApplication.getInstance().getToken());
                requestParams.addBodyParameter("groupId",circleId);
                requestParams.addBodyParameter("groupName",circleName);
                requestParams.addBodyParameter("storeId",storeId);
                requestParams.addBodyParameter("groupDesc",circleDesc);
                requestParams.addBodyParameter("imgKey",imgKey);
                requestParams.addBodyParameter("verify",String.valueOf(mVerify));
                // The reply arrives in userDoInUI as ASYNC_CIRCLE_ALERT.
                loadData(ASYNC_CIRCLE_ALERT, HttpRequest.HttpMethod.POST,
                        "http://app.example/mobile/group/editGroup", requestParams, false, true);
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is ignored unless it is RESULT_OK with a non-null TAG_RESULT_SELECTED_STORE
        // extra; then the label, selectedStore and storeId all switch to the new store.
        if(requestCode == REQUEST_CODE_SELECT_CIRCLE_STORE) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null || data.getSerializableExtra("TAG_RESULT_SELECTED_STORE") ==
                            null) {
                        return;
                    }
                    selectedStore = (StoreModel) data.getSerializableExtra("TAG_RESULT_SELECTED_STORE");
                    tvCircleStore.setText(selectedStore.getStoreName());
                    storeId = selectedStore.getId();
                }
        } else if (60001 == requestCode){
            if (Activity.RESULT_OK == resultCode) {
                Log.e("userDoInUI iv_image01 ＝ ", iv_image01.toString());

                // The upload does not start here: the handler runs 1500 ms later and reads the
                // photo from TEMP_PHOTO_PATH.
                handler.sendEmptyMessageDelayed(1, 1500);
            }
        } else if (60002 == requestCode) {
            // 如果是系统图库
            if (Activity.RESULT_OK == resultCode) {
                Log.i("ID","========>系统图库走这里");

                Uri uri = GetUserHeadUtils.getPicImageUri(data);
                String imgUri = GetUserHeadUtils.getPath(getActivity(), uri);

                mImgUri = imgUri;
                // 按图片的旋转角度纠正方向
                int readPictureDegree = MyPhotoAlbumFragment.readPictureDegree
                        (imgUri);
                Bitmap bitmap = MyPhotoAlbumFragment.getimage
                        (imgUri);
                if (Math.abs(readPictureDegree) > 0) {
                    bitmap = MyPhotoAlbumFragment
                            .rotaingImageView(readPictureDegree,bitmap);
                }

                currentbitmap = bitmap;

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Gallery pictures go out as lossless PNG, where the quality value has no effect,
                // while camera shots go through ImageCompress.ZipImg.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                String bitmapString = Base64.encodeToString(baos.toByteArray(),
                        Base64.DEFAULT);
                RequestParams params = new RequestParams();
                params.addBodyParameter("image", bitmapString);
                loadData(ASYNC_NUM_IMG_BASE1, HttpRequest.HttpMethod.POST,
                        "http://app.example/mobile/upload/ImgBase64", params, true, false);
            }
        }
    }

    /**
     * Every title-bar view is hidden first, then only the back button, which closes the host
     * activity, and the title are shown.
     */
    private void initTitleBar() {
        titleBarViewControllerNew = new TitleBarViewControllerNew(titleBarView);
        titleBarViewControllerNew.goneAllViews();
        titleBarViewControllerNew.back.setVisibility(View.VISIBLE);
        titleBarViewControllerNew.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        titleBarViewControllerNew.title.setText("修改圈子");
        titleBarViewControllerNew.title.setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches on the asyncNum given to loadData, treating a true result from
     * commonHandleHttpError as success. A successful edit shows the server's message and closes
     * the activity. A successful upload shows currentbitmap and stores the returned imgKey for the
     * next submit, while a failed upload shows a toast and keeps the previous key.
     */
    @Override
    public void userDoInUI(int asyncNum, Object result, HttpTask httpTask,
                           CommonRespInfo commonRespInfo) {

        Log.e("userDoInUI iasync_tag", "" + asyncNum);
        if (ASYNC_CIRCLE_ALERT == asyncNum) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                showToast(commonRespInfo.respMsg);
                CircleAlertFragment.this.getActivity().finish();
            }
        } else if (ASYNC_NUM_IMG_BASE1 == asyncNum) {
            Log.e("ID", "userDoInUI iv_image01 ＝ " + iv_image01.toString());

            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                // The reply data is parsed as a UserModel only so that its imgKey can be read
                // below.
                user = JSON.parseObject(commonRespInfo.data, UserModel.class);

                iv_image01.setVisibility(View.VISIBLE);
                iv_image01.setImageBitmap(currentbitmap);
                Log.e("ID", "=======>设置图片成功");

                imgKey = user.getImgKey();
            } else {
                showToast("加载失败！");

            }
        }
    }
}
