/*
 * Shows one store's details, with actions for that store. onCreateView reads the store id from the
 * host activity's intent and sets up the title bar, a drop-down popup with collect, share and
 * recommend actions, and the page's click targets. It then posts the id to the store-info
 * endpoint. userDoInUI receives every async result by its tag. The detail response fills mStore,
 * the banner, the text fields and two WebViews; collect and recommend responses only show a
 * success toast or the server's message. onClick routes each click target once mStore has an id,
 * opening the map, the dialer, the image pager or one of the store's list screens.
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
public class StoreDetailFragmentNew extends BaseFragment implements View.OnClickListener {

    /**
     * Tags passed to loadData and matched in userDoInUI to tell the three responses apart.
     */
    private static final int ASYNC_GET_STORE_DETAIL = 0;
    private static final int ASYNC_TO_COLLECT = 1;
    private static final int ASYNC_TO_RECOMMEND = 2;

    @ViewInject(R.id.iv_banner)
    private ImageView iv_banner;
    @ViewInject(R.id.tv_discount)
    private TextView tv_discount;
    @ViewInject(R.id.call_line)
    private LinearLayout call_line;
    @ViewInject(R.id.to_call)
    private RelativeLayout to_call;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.to_map)
    private RelativeLayout to_map;
    @ViewInject(R.id.wv_detail)
    private WebView wv_detail;
    @ViewInject(R.id.wv_guide)
    private WebView wv_guide;
    @ViewInject(R.id.to_store_combo)
    private ImageView to_store_combo;
    @ViewInject(R.id.to_store_product)
    private ImageView to_store_product;
    @ViewInject(R.id.to_store_act)
    private ImageView to_store_act;
    @ViewInject(R.id.to_store_circle)
    private ImageView to_store_circle;
    @ViewInject(R.id.rl_collect)
    private RelativeLayout rl_collect;
    @ViewInject(R.id.rl_share)
    private RelativeLayout rl_share;
    @ViewInject(R.id.rl_recommend)
    private RelativeLayout rl_recommend;
    @ViewInject(R.id.btn_call)
    private Button btn_call;



    /**
     * Created only when the detail response carries at least one image, so it stays null on a
     * store without images.
     */
    private BitmapUtils mBitmapUtils;
    private MiMiApplication mMiMiApplication = MiMiApplication.getInstance();

    /**
     * Starts as an empty model and is replaced by the parsed detail response; onClick reads its id
     * to decide whether the page has loaded.
     */
    private StoreModel mStore = new StoreModel();
    /**
     * Id from the launching intent; collect and recommend send this value, while the list screens
     * are given the id parsed into mStore.
     */
    private String mStoreId = "";
    private String storeType = "";

    @ViewInject(R.id.title_bar)
    private View titleBarView;
    private TitleBarViewControllerNew titleBarViewController;

    //全部彈窗
    private View popupView;
    /**
     * Drop-down holding the collect, share and recommend rows; it is opened from the title bar's
     * popup button and dismissed by each of those actions.
     */
    private PopupWindow mPopupWindowCRS;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both layouts are inflated without a parent, so their root layout params come from the
        // inflater defaults rather than a container.
        View view = inflater.inflate(R.layout.store_detail, null);
        ViewUtils.inject(this, view);
        popupView = inflater.inflate(R.layout.popup_detail_crs, null);
        // A second injection pass is needed because rl_collect, rl_share and rl_recommend live in
        // the popup layout, not the page layout; initPopupWindowListener would find them null
        // without it.
        ViewUtils.inject(this, popupView);

        // Either extra is null when the intent lacks it; a null id is still added to the request
        // body as is.
        storeType = getActivity().getIntent().getStringExtra("STORE_TYPE");
        mStoreId = getActivity().getIntent().getStringExtra("id");

            // The standalone call button is shown and the in-row call area and its divider are
            // hidden, so btn_call is the only call entry point.
            btn_call.setVisibility(View.VISIBLE);
            to_call.setVisibility(View.GONE);
            call_line.setVisibility(View.GONE);

        initTitleBar();
        initPopupWindowStoreType(popupView);
        initPopupWindowListener();
        initBanner();
        setListener();

        // The detail request is the only load this screen starts on its own; every other request
        // comes from a popup action.
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", mStoreId);
        loadData(ASYNC_GET_STORE_DETAIL, HttpRequest.HttpMethod.POST, "http://demo.shop.example/mobile/store/storeInfo", params, true, true);
        return view;
    }
    public void initPopupWindowListener() {

        rl_collect.setOnClickListener(this);
        rl_share.setOnClickListener(this);
        rl_recommend.setOnClickListener(this);
    }
    public void initPopupWindowStoreType(View popupView) {
        // The popup is focusable and sized to its content.
        mPopupWindowCRS = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindowCRS.setTouchable(true);
        mPopupWindowCRS.setOutsideTouchable(false);
        mPopupWindowCRS.setBackgroundDrawable(new BitmapDrawable());
    }


    public void setListener(){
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
        // Keeps the banner full-width with a fixed aspect ratio; on a 1080-pixel-wide screen with
        // a BANNER_SCALE of 0.5, the height would be 540.
        layoutParams.height = (int) (mMiMiApplication.getScreenWidth() * MiMiApplication.BANNER_SCALE);
        layoutParams.width = mMiMiApplication.getScreenWidth();
        iv_banner.setLayoutParams(layoutParams);
    }

    public void initView() {

    }


    /**
     * Hides every title-bar control first, then re-enables only back, the title and the popup
     * button, so no other title-bar control stays visible.
     */
    public void initTitleBar() {
        titleBarViewController = new TitleBarViewControllerNew(titleBarView);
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

        titleBarViewController.popup_btn2.setVisibility(View.VISIBLE);
        titleBarViewController.popup_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The x offset right-aligns the popup under the title bar; with a 1080-pixel
                // screen and a 300-pixel popup, it opens 780 pixels from the left edge.
                mPopupWindowCRS.showAsDropDown(titleBarView, mMiMiApplication.getScreenWidth() - popupView.getWidth(), 0);
            }
        });
    }

    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
        // For each tag, commonHandleHttpError decides success; on failure, the server's respMsg is
        // toasted only when a response object exists, so a null commonRespInfo shows nothing here.
        if (async_tag == ASYNC_GET_STORE_DETAIL) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                // After parsing, only the first image goes to the banner. Name, price, address and
                // phone are set unconditionally, and each WebView is loaded only when its HTML
                // field is non-null, so a missing field leaves that view unchanged.
                mStore = JSON.parseObject(commonRespInfo.data, StoreModel.class);
                //头图
                if (mStore.getImages() != null && mStore.getImages().size()>0) {
                    // The bitmap helper is created here, on first use with the activity as its
                    // context.
                    mBitmapUtils = new BitmapUtils(getActivity());
                    mBitmapUtils.display(iv_banner, mStore.getImages().get(0));
                }
                //店铺名称
                tv_name.setText(mStore.getStoreName());
                //优惠
                tv_discount.setText("￥"+mStore.getPrice());
                //地址
                tv_address.setText(mStore.getAddress());
                //电话
                tv_phone.setText(mStore.getTel());
                //店铺详情
                if(mStore.getDetail()!=null)
                    wv_detail.loadDataWithBaseURL(null, mStore.getDetail(), "text/html", "utf-8", null);
                //导购提示
                if(mStore.getGuide()!=null)
                    wv_guide.loadDataWithBaseURL(null, mStore.getGuide(), "text/html", "utf-8", null);
            } else if (commonRespInfo != null) {
                showToast(commonRespInfo.respMsg);
            }
        }else if(async_tag==ASYNC_TO_COLLECT){
            if(commonHandleHttpError(httpTask,commonRespInfo)){
                showToast("收藏成功！");
            }else if (commonRespInfo != null) {
                showToast(commonRespInfo.respMsg);
            }
        }else if(async_tag==ASYNC_TO_RECOMMEND){
            if(commonHandleHttpError(httpTask,commonRespInfo)){
                showToast("推荐成功！");
            }else if (commonRespInfo != null) {
                showToast(commonRespInfo.respMsg);
            }
        }
    }

    @Override
    public void onClick(View view) {

        // Every click is ignored while mStore has no id, so nothing on this page acts before a
        // detail response has filled the model.
        if(mStore.getId()!=null) {
            switch (view.getId()) {
                case R.id.iv_banner:

                    // 查看大图时使用
                    if (mStore.getImages() == null) {
                        break;
                    }
                    // Copies the image URLs into an array because the pager takes them as a
                    // string-array extra; an empty image list yields an empty array.
                    String[] urls = new String[mStore.getImages().size()];
                    for (int i = 0; i < mStore.getImages().size(); i++) {
                        urls[i] = mStore.getImages().get(i);
                    }
                    imageBrower(0, urls);
                    break;
                case R.id.to_map:
                    // Detaches the map listener for the duration of the toMap call and reattaches
                    // this fragment afterwards.
                    to_map.setOnClickListener(null);
                    CustomUtils.toMap(getActivity(), mStore.getLat(), mStore.getLng());
                    to_map.setOnClickListener(this);
                    break;
                case R.id.to_store_combo:
                    // The combo and product lists are given the store's phone as well as its id;
                    // the activity and circle lists get a source marker instead.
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
                    intentToAct.putExtra(IntentFrom.FROM_TYPE, IntentFrom.LIST_FROM_STORE);
                    startActivity(intentToAct);
                    break;
                case R.id.to_store_circle:
                    Intent intentToCircle = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), CircleListFragment.class);
                    intentToCircle.putExtra("storeId", mStore.getId());
                    intentToCircle.putExtra(IntentFrom.FROM_TYPE, IntentFrom.LIST_FROM_STORE);
                    startActivity(intentToCircle);
                    break;
                case R.id.rl_collect:
                    // The three popup rows route here through the same listener; each action
                    // dismisses the popup first.
                    toCollect();
                    break;
                case R.id.rl_share:
                    toShare();
                    break;
                case R.id.rl_recommend:
                    toRecommend();
                    break;
                case R.id.btn_call:
                    // The number comes from the parsed store, so it is whatever tel the detail
                    // response returned.
                    CustomUtils.toCall(getActivity(), mStore.getTel());
                    break;
            }
        }
    }
    /**
     * 收藏
     */
    public void toCollect(){
        // The popup is dismissed before the login check, so it closes whether the request is sent
        // or the user is sent to login.
        mPopupWindowCRS.dismiss();
        if(mMiMiApplication.isLogin()){
            RequestParams requestParams=new RequestParams();
            // The record flag is sent as a fixed value alongside the intent's store id.
            requestParams.addBodyParameter("recordId",mStoreId);
            requestParams.addBodyParameter("recordFlag",String.valueOf(4));
            loadData(ASYNC_TO_COLLECT, HttpRequest.HttpMethod.POST, "http://demo.shop.example/mobile/collect/collectBtn", requestParams, true, true);
        }else{
            CustomUtils.toLogin(getActivity());
        }
    }
    /**
     * 分享
     */
    public void toShare(){
        mPopupWindowCRS.dismiss();
        String imgUrl;
        // Falls back to a default image URL when the store has no images; otherwise the first
        // image URL is shared.
        if (mStore.getImages()==null||mStore.getImages().size()==0) {
            imgUrl = "http://demo.shop.example/images/img_no.jpg";
        }else {
            imgUrl = mStore.getImages().get(0).equals("") ? mStore.getImages().get(0) : mStore.getImages().get(0);
        }

        // Shares the store name, share link and description together with the chosen image.
        CustomUtils.toShare(false,null, mStore.getStoreName(), mStore.getShareLink(), mStore.getStoreDesc(), imgUrl, getActivity());
    }
    /**
     * 推荐
     */
    public void toRecommend(){

        mPopupWindowCRS.dismiss();

        if(mMiMiApplication.isLogin()){
            RequestParams requestParams=new RequestParams();
            // The user id is read only inside the login branch, where a logged-in user is
            // expected.
            requestParams.addBodyParameter("userId",mMiMiApplication.getUser_2().getUserId());
            requestParams.addBodyParameter("saleType",String.valueOf(2));
            requestParams.addBodyParameter("recordIds",mStoreId);
            loadData(ASYNC_TO_RECOMMEND, HttpRequest.HttpMethod.POST, "http://demo.shop.example/mobile/mine/userRecommend", requestParams, true, true);
        }else{
            CustomUtils.toLogin(getActivity());
        }
    }

    /**
     * Passes the URL array and a starting index to the pager; the banner always opens it at index
     * 0.
     */
    private void imageBrower(int position, String[] urls2) {
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        intent.putExtra("images", urls2);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }
}
