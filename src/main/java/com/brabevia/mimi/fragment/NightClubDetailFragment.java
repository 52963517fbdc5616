/*
 * Shows one store's detail page and the actions on it. onCreateView inflates the page and a
 * separate popup layout, binds both to fields, wires the listeners, then posts the intent's store
 * id to fetch the details. userDoInUI receives each reply under the tag given to loadData. It
 * parses the store into mStore and fills the banner, texts and two web views, or toasts the result
 * of a collect or recommend request. onClick ignores taps until a parsed store with an id exists,
 * then opens the map, dialer, image browser or a store sub-list, or runs the collect, share or
 * recommend action from the title-bar popup.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.StoreModel;
import com.brabevia.mimi.picbrowser.ImagePagerActivity;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.ui.IntentFrom;
import com.brabevia.mimi.util.CustomUtils;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

@Instrumented
public class NightClubDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tags passed to loadData and handed back to userDoInUI to tell the replies apart, so each
     * must stay distinct.
     */
    private static final int ASYNC_GET_STORE_DETAIL = 0;
    private static final int ASYNC_TO_COLLECT = 1; //收藏
    private static final int ASYNC_TO_RECOMMEND = 2; //推荐

    private MiMiApplication mMiMiApplication = MiMiApplication.getInstance();
    /**
     * Starts as an empty model so onClick can test getId() before the detail reply arrives; the
     * parsed response replaces it.
     */
    private StoreModel mStore = new StoreModel();
    @ViewInject(R.id.iv_banner)
    private ImageView iv_banner;

    private TitleBarViewControllerNew titleBarViewController;
    @ViewInject(R.id.title_bar)
    private View titleBarView;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_discount)
    private TextView tv_discount;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.to_map)
    private RelativeLayout to_map;

    /**
     * Built once in initPopupWindowStoreType around popupView and reused for every showing.
     */
    private PopupWindow mPopupWindowCRS;  //收藏、分享、推荐
    private View popupView;
    @ViewInject(R.id.rl_collect)
    private RelativeLayout rl_collect;
    @ViewInject(R.id.rl_share)
    private RelativeLayout rl_share;
    @ViewInject(R.id.rl_recommend)
    private RelativeLayout rl_recommend;
    /**
     * Filled from the launching intent's "id" extra and sent as the store id in the detail,
     * collect and recommend requests.
     */
    private String mStoreId = "";

    //imageloader
    private BitmapUtils mBitmapUtils;

    @ViewInject(R.id.to_store_combo)
    private ImageView to_store_combo; //套餐
    @ViewInject(R.id.to_store_product)
    private ImageView to_store_product;
    @ViewInject(R.id.to_store_act)
    private ImageView to_store_act; //活动
    @ViewInject(R.id.to_store_circle)
    private ImageView to_store_circle; //圈子
    @ViewInject(R.id.btn_call)
    private Button btn_call;


    //webview detail
    @ViewInject(R.id.wv_detail)
    private WebView wv_detail;
    @ViewInject(R.id.wv_guide)
    private WebView wv_guide; //购买向导

    @ViewInject(R.id.to_call)
    private RelativeLayout to_call;
    @ViewInject(R.id.call_line)
    private LinearLayout call_line;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_detail, null);
        ViewUtils.inject(this, view);
        popupView = inflater.inflate(R.layout.popup_detail_crs, null);
        // The popup layout is bound to this same object so rl_collect, rl_share and rl_recommend
        // resolve from it; this must happen before initPopupWindowListener sets their listeners.
        ViewUtils.inject(this, popupView);

        mStoreId = getActivity().getIntent().getStringExtra("id");
        // The phone row and its divider are hidden, leaving btn_call as the way to dial.
        to_call.setVisibility(View.GONE);
        call_line.setVisibility(View.GONE);
        btn_call.setVisibility(View.VISIBLE);
        initTitleBar();
        initPopupWindowStoreType(popupView);
        initPopupWindowListener();
        initBanner();
        setListener();
        //first load data
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", mStoreId);
        // The detail request is sent once per view creation; its reply is handled in userDoInUI
        // under ASYNC_GET_STORE_DETAIL.
        loadData(ASYNC_GET_STORE_DETAIL, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/store/storeInfo", params, true, true);
        return view;
    }

    public void initPopupWindowListener() {
        rl_collect.setOnClickListener(this);
        rl_share.setOnClickListener(this);
        rl_recommend.setOnClickListener(this);
    }


    public void initPopupWindowStoreType(View popupView) {
        // Passing true makes the popup focusable; the empty BitmapDrawable gives it a background,
        // which older PopupWindow versions need before the back key dismisses it.
        mPopupWindowCRS = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindowCRS.setTouchable(true);
        mPopupWindowCRS.setOutsideTouchable(false);
        mPopupWindowCRS.setBackgroundDrawable(new BitmapDrawable());

    }

    public void setListener() {
        to_map.setOnClickListener(this);
        btn_call.setOnClickListener(this);
        to_store_combo.setOnClickListener(this);
        to_store_product.setOnClickListener(this);
        to_store_act.setOnClickListener(this);
        to_store_circle.setOnClickListener(this);
        iv_banner.setOnClickListener(this);
    }

    public void initBanner() {
        ViewGroup.LayoutParams layoutParams = iv_banner.getLayoutParams();
        // Height follows screen width times BANNER_SCALE, truncated by the int cast; for example,
        // a 1080-pixel width with a scale of 0.5 gives a 540-pixel banner.
        layoutParams.height = (int) (mMiMiApplication.getScreenWidth() * MiMiApplication.BANNER_SCALE);
        layoutParams.width = mMiMiApplication.getScreenWidth();
        iv_banner.setLayoutParams(layoutParams);
    }

    public void initTitleBar() {
        titleBarViewController = new TitleBarViewControllerNew(titleBarView);
        // Every title-bar view is hidden first, then only back, title and popup_btn2 are shown
        // again.
        titleBarViewController.goneAllViews();
        titleBarViewController.back.setVisibility(View.VISIBLE);
        titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        titleBarViewController.title.setText("店铺详情");
        titleBarViewController.title.setVisibility(View.VISIBLE);

        //popup chose CRS : collect recommend share
        titleBarViewController.popup_btn2.setVisibility(View.VISIBLE);
        titleBarViewController.popup_btn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The x offset is screen width minus popup width, which pushes the popup to the
                // right edge under the title bar; a 1080 width and a 300-wide popup give an offset
                // of 780.
                mPopupWindowCRS.showAsDropDown(titleBarView, mMiMiApplication.getScreenWidth() - popupView.getWidth(), 0);

            }
        });

    }

    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
                           CommonRespInfo commonRespInfo) {
        if (async_tag == ASYNC_GET_STORE_DETAIL) {
            // The success branch handles a reply that commonHandleHttpError accepts; otherwise the
            // server's respMsg is toasted if a response object exists, and nothing is shown when
            // it is null.
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                mStore = JSON.parseObject(commonRespInfo.data, StoreModel.class);
                // Only the first image goes into the banner; the full list is kept in mStore for
                // the image browser.
                if (mStore.getImages() != null && mStore.getImages().size() > 0) {
                    //img
                    mBitmapUtils = new BitmapUtils(getActivity());
                    mBitmapUtils.display(iv_banner, mStore.getImages().get(0));
                }
                tv_name.setText(mStore.getStoreName());
                // The price is shown after a yuan sign with no formatting, so it appears exactly
                // as the model's value prints.
                tv_discount.setText("￥" + mStore.getPrice());
                tv_address.setText(mStore.getAddress());
                tv_phone.setText(mStore.getTel());
                // Detail and guide arrive as HTML strings and are loaded with no base URL; a null
                // field leaves its web view untouched.
                if (mStore.getDetail() != null)
                    WebviewInstrumentation.loadDataWithBaseURL(wv_detail, null, mStore.getDetail(), "text/html", "utf-8", null);
                if (mStore.getGuide() != null)
                    WebviewInstrumentation.loadDataWithBaseURL(wv_guide, null, mStore.getGuide(), "text/html", "utf-8", null);
            } else if (commonRespInfo != null) {
                showToast(commonRespInfo.respMsg);
            }
        } else if (async_tag == ASYNC_TO_COLLECT) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                // Collect and recommend replies only report their result in a toast and change
                // nothing in the page.
                showToast("收藏成功！");
            } else if (commonRespInfo != null) {
                showToast(commonRespInfo.respMsg);
            }

        } else if (async_tag == ASYNC_TO_RECOMMEND) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                showToast("推荐成功！");
            } else if (commonRespInfo != null) {
                showToast(commonRespInfo.respMsg);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Every tap, including the popup rows, is dropped until a detail reply has given mStore an
        // id.
        if (mStore.getId() != null) {
            switch (view.getId()) {
                case R.id.iv_banner:
                    // The image list is copied into an array for the intent; the browser always
                    // opens at index 0, and an empty list still opens it with a zero-length array.
                    if (mStore.getImages() == null) break;
                    String[] urls = new String[mStore.getImages().size()];
                    for (int i = 0; i < mStore.getImages().size(); i++) {
                        urls[i] = mStore.getImages().get(i);
                    }
                    imageBrower(0, urls);

                    break;

                case R.id.to_map:
                    // The map listener is detached while toMap runs and reattached right after.
                    to_map.setOnClickListener(null);
                    CustomUtils.toMap(getActivity(), mStore.getLat(), mStore.getLng());
                    to_map.setOnClickListener(NightClubDetailFragment.this);
                    break;
                case R.id.to_store_combo:
                    // The combo and product screens get the store id and phone number as extras.
                    Intent intentToStoreFreeDelivery = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), StoreFreeDeliveryListFragment.class);
                    intentToStoreFreeDelivery.putExtra("storeId", mStore.getId());
                    intentToStoreFreeDelivery.putExtra("tel", mStore.getTel());
                    startActivity(intentToStoreFreeDelivery);
                    break;
                case R.id.to_store_product:
                    Intent intentToProduct = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), ProductListFragmentNew.class);
                    intentToProduct.putExtra("storeId", mStore.getId());
                    intentToProduct.putExtra("tel", mStore.getTel());
                    startActivity(intentToProduct);
                    break;
                case R.id.to_store_act:
                    Intent intentToAct = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), StoreActListFragmentNew.class);
                    intentToAct.putExtra("storeId", mStore.getId());
                    // The activity and circle screens get a source marker instead of the phone
                    // number.
                    intentToAct.putExtra(IntentFrom.FROM_TYPE, IntentFrom.LIST_FROM_STORE);
                    startActivity(intentToAct);
                    break;
                case R.id.to_store_circle:
                    Intent intentToCircle = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), CircleListFragment.class);
                    intentToCircle.putExtra("storeId", mStore.getId());
                    intentToCircle.putExtra(IntentFrom.FROM_TYPE, IntentFrom.LIST_FROM_STORE);
                    startActivity(intentToCircle);
                    break;

			/* -----------------------------PopupWindow------------------------------*/
                case R.id.rl_collect:
                    // Each popup action dismisses the popup first, as the methods below show.
                    toCollect();
                    break;
                case R.id.rl_share:
                    toShare();
                    break;
                case R.id.rl_recommend:
                    toRecommend();
                    break;
                case R.id.btn_call:
                    CustomUtils.toCall(getActivity(), mStore.getTel());
                    break;

            }
        }
    }


    /**
     * Needs a login; otherwise it opens the login screen and sends nothing.
     */
    public void toCollect() {
        mPopupWindowCRS.dismiss();
        if (mMiMiApplication.isLogin()) {
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("recordId", mStoreId);
            // Sends the intent's store id as recordId with recordFlag 4.
            requestParams.addBodyParameter("recordFlag", String.valueOf(4));
            loadData(ASYNC_TO_COLLECT, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/collect/collectBtn", requestParams, true, true);
        } else {
            CustomUtils.toLogin(getActivity());
        }

    }

    /**
     * Shares the store name, share link and description with an image URL chosen below; no login
     * check is made.
     */
    public void toShare() {
        mPopupWindowCRS.dismiss();
        String imgUrl;
        // A null or empty image list falls back to the default placeholder URL; an empty first
        // entry is passed on as an empty string; otherwise the first image URL is used.
        if (mStore.getImages() == null || mStore.getImages().size() == 0) {
            imgUrl = "http://demo.app.example/images/img_no.jpg";
        } else if (mStore.getImages().get(0).equals("")) {
            imgUrl = "";
        } else {
            imgUrl = mStore.getImages().get(0);
        }
        CustomUtils.toShare(false,
                null,
                mStore.getStoreName(),
                mStore.getShareLink(),
                mStore.getStoreDesc(),
                imgUrl,
                getActivity());
    }

    /**
     * Needs a login like toCollect, and reads the user id from the logged-in user.
     */
    public void toRecommend() {
        mPopupWindowCRS.dismiss();
        if (mMiMiApplication.isLogin()) {
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("userId", mMiMiApplication.getUser_2().getUserId());
            // Sends saleType 2 and the intent's store id as recordIds.
            requestParams.addBodyParameter("saleType", String.valueOf(2));
            requestParams.addBodyParameter("recordIds", mStoreId);
            loadData(ASYNC_TO_RECOMMEND, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/mine/userRecommend", requestParams, true, true);
        } else {
            CustomUtils.toLogin(getActivity());
        }
    }

    /**
     * Opens the image pager with the URL array under "images" and the start position under
     * "image_index".
     */
    private void imageBrower(int position, String[] imgUrls) {
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        intent.putExtra("images", imgUrls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

}
