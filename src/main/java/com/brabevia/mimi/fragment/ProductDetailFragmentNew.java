/*
 * Shows one product's detail screen. On view creation it reads the product id from the host
 * activity's intent, sets up the title bar, the banner size and an action popup, then posts the id
 * to the product-info endpoint. The response reaches userDoInUI under ASYNC_GET_PRODUCT_DETAIL. It
 * is parsed into mProduct, which fills the banner image, the texts and two WebViews. Taps on buy,
 * on the banner and on the popup's collect, share and recommend rows all pass through onClick,
 * which reads mProduct. Collect and recommend post further requests, and their results come back
 * to userDoInUI under their own tags.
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
import com.brabevia.mimi.model.ProductModel;
import com.brabevia.mimi.picbrowser.ImagePagerActivity;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.CustomUtils;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

import org.jsoup.Jsoup;

/**
 * 套餐正文
 */
@Instrumented
public class ProductDetailFragmentNew extends BaseFragment implements View.OnClickListener {

    /**
     * Request tags passed to loadData and matched in userDoInUI to tell which call a response
     * belongs to, so each value must stay distinct.
     */
    private static final int ASYNC_GET_PRODUCT_DETAIL = 0;
    private static final int ASYNC_TO_COLLECT = 1;
    private static final int ASYNC_TO_RECOMMEND = 2;
    private static final int ASYNC_TO_SHOPPING_CART = 3;
    @ViewInject(R.id.title_bar) private View titleBarView;
    private TitleBarViewControllerNew titleBarViewController;
    @ViewInject(R.id.iv_banner) private ImageView iv_banner;
    @ViewInject(R.id.tv_name) private TextView tv_name;
    @ViewInject(R.id.tv_desc) private TextView tv_desc;
    @ViewInject(R.id.tv_discount) private TextView tv_discount;
    @ViewInject(R.id.tv_score) private TextView tv_score;
    @ViewInject(R.id.wv_detail) private WebView wv_detail;
    @ViewInject(R.id.wv_guide) private WebView wv_guide;
    @ViewInject(R.id.to_buy) private Button to_buy;
    @ViewInject(R.id.tv_address) private TextView tv_address;
    @ViewInject(R.id.tv_phone) private TextView tv_phone;
    private BitmapUtils mBitmapUtils;
    private MiMiApplication mMiMiApplication = MiMiApplication.getInstance();
    //泡泡窗
    private PopupWindow mPopupWindowCRS;
    /**
     * Content view of the action popup; its rows are injected into this fragment's fields and its
     * width is used when positioning the popup.
     */
    private View popupView;
    @ViewInject(R.id.rl_collect) private RelativeLayout rl_collect;
    @ViewInject(R.id.rl_share) private RelativeLayout rl_share;
    @ViewInject(R.id.rl_recommend) private RelativeLayout rl_recommend;

    
    
    /**
     * Starts as an empty model so onClick can read it before the detail response arrives; it is
     * replaced wholesale by the parsed response.
     */
    private ProductModel mProduct = new ProductModel();
    /**
     * Product id from the launching intent, sent with the detail, collect and recommend requests.
     */
    private String mProductId = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_detail, null);
        ViewUtils.inject(this, view);
        
      //泡泡窗
      popupView = inflater.inflate(R.layout.popup_detail_crs, null);
      // The second injection binds rl_collect, rl_share and rl_recommend, which live in popupView
      // rather than the main layout; initPopupWindowListener relies on this having already run.
      ViewUtils.inject(this, popupView);
        
        mProductId = getActivity().getIntent().getStringExtra("id");
        
        //标题栏
        initTitleBar();
        // The popup must exist before the title bar's popup button is tapped, since that button's
        // click handler shows mPopupWindowCRS.
        initPopupWindowStoreType(popupView);
        //监听泡泡窗的点击事件
      initPopupWindowListener();
        

        initBanner();
        setListener();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", mProductId);
        // The detail request is sent on every view creation, and the fields stay empty until
        // userDoInUI handles ASYNC_GET_PRODUCT_DETAIL.
        loadData(ASYNC_GET_PRODUCT_DETAIL, HttpRequest.HttpMethod.POST,
                "http://demo.shop.example/mobile/store/productInfo", params, true, true);
        return view;
    }
    
    
    
    public void initPopupWindowListener(){
        rl_collect.setOnClickListener(this);
        rl_share.setOnClickListener(this);
        rl_recommend.setOnClickListener(this);
        
    }
    public void initPopupWindowStoreType(View popupView){
        // The last argument makes the popup focusable, and both dimensions wrap its content.
        mPopupWindowCRS = new PopupWindow(popupView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);  
        // 设置弹出窗体可点击
        mPopupWindowCRS.setTouchable(true);
        mPopupWindowCRS.setOutsideTouchable(false);
        // 加入背景，用于在点击其他区域的时候关闭此弹出窗体
        mPopupWindowCRS.setBackgroundDrawable(new BitmapDrawable());
      }
    
    public void setListener() {
        to_buy.setOnClickListener(this);
        iv_banner.setOnClickListener(this);
    }


    public void initBanner() {
        ViewGroup.LayoutParams layoutParams = iv_banner.getLayoutParams();
        // Banner height is the screen width times BANNER_SCALE, truncated to int; for example a
        // width of 1080 with a scale of 0.5 gives a height of 540.
        layoutParams.height =
                (int) (mMiMiApplication.getScreenWidth() * MiMiApplication.BANNER_SCALE);
        layoutParams.width = mMiMiApplication.getScreenWidth();
        iv_banner.setLayoutParams(layoutParams);
    }

    public void initTitleBar() {
        titleBarViewController = new TitleBarViewControllerNew(titleBarView);
        
        titleBarViewController.back.setVisibility(View.VISIBLE);
        titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getActivity().finish();
                
            }
        });
        
        titleBarViewController.title.setText("商品详情");
        titleBarViewController.title.setVisibility(View.VISIBLE);
        
        titleBarViewController.popup_btn2.setVisibility(View.VISIBLE);
        titleBarViewController.popup_btn2.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
              // The x offset is the screen width minus the popup view's current width, measured
              // from the title bar's left edge; for example a 1080 screen and a 300-wide popup
              // give an offset of 780.
              mPopupWindowCRS.showAsDropDown(titleBarView,mMiMiApplication.getScreenWidth()-popupView.getWidth(),0);
                
            }
        });
    }

    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
            CommonRespInfo commonRespInfo) {

        if (async_tag == ASYNC_GET_PRODUCT_DETAIL) {
            // A true result from commonHandleHttpError counts as a usable response; otherwise the
            // server's respMsg is toasted when a response object exists.
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                mProduct =
                        JSON.parseObject(commonRespInfo.data, ProductModel.class);
                // Only the first image is shown in the banner, and a null or empty list leaves the
                // banner untouched.
                if (mProduct.getImages() != null
                        && mProduct.getImages().size() > 0) {
                    mBitmapUtils = new BitmapUtils(getActivity());
                    mBitmapUtils.display(iv_banner, mProduct.getImages().get(0));
                }
                // Only the string "2" makes the buy button visible, and this method never hides it
                // again.
                if("2".equals(mProduct.getIsOrder())){
                    to_buy.setVisibility(View.VISIBLE);//只有等于2才能显示
                }
                tv_name.setText(mProduct.getProductName());
                // The store name is shown in brackets, as 【name】, and the description is left
                // unset when the name is null.
                if(mProduct.getStoreName()!=null)
                tv_desc.setText("【"+mProduct.getStoreName()+"】");
                // The score text is fixed and is not taken from the response.
                tv_score.setText("环境：5    服务：4    性价比：4");
                tv_discount.setText("￥"+mProduct.getDiscount());
                if (mProduct.getDetail() != null) {
                    // With a null base URL, relative links inside the HTML have no page to resolve
                    // against.
                    wv_detail.loadDataWithBaseURL(null, mProduct.getDetail(),
                            "text/html", "utf-8", null);
                }
                if (mProduct.getProductGuide() != null) {
                    wv_guide.loadDataWithBaseURL(null, mProduct.getProductGuide(),
                            "text/html", "utf-8", null);
                }
            } else if (commonRespInfo != null) {
                showToast(commonRespInfo.respMsg);
            }
        } else if (async_tag == ASYNC_TO_COLLECT) {
            // Collect and recommend toast a fixed success text on success, or the server message
            // otherwise.
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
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
        } else if (async_tag == ASYNC_TO_SHOPPING_CART) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                // For this tag a toast appears only when respCode is "1", and any other code stays
                // silent.
                if ("1".equals(commonRespInfo.respCode)) {
                    showToast(commonRespInfo.respMsg);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Every click, including the popup rows, is ignored until mProduct has a non-null
        // discount, which the initial empty model does not set.
        if(mProduct.getDiscount()!=null){
            
       
        switch (v.getId()) {
            case R.id.to_buy:
                    // Users who are not logged in are sent to login instead; the price extra is
                    // the discount converted to text.
                    if(mMiMiApplication.isLogin()){
                        Intent intent=  FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), 
                                PayProductFragement.class);
                        intent.putExtra("productId",mProduct.getId());
                        intent.putExtra("storeName",mProduct.getStoreName());
                        intent.putExtra("productName",mProduct.getProductName());
                        intent.putExtra("price",mProduct.getDiscount().toString());
                        startActivity(intent);
                    }else{
                        CustomUtils.toLogin(getActivity());
                    }
                break;
            case R.id.iv_banner:
                // All image URLs are copied into an array, and the pager opens at the first one.
                if (mProduct.getImages() == null) break;
                String[] imgUrls = new String[mProduct.getImages().size()];
                for (int i = 0; i < mProduct.getImages().size(); i++) {
                    imgUrls[i] = mProduct.getImages().get(i);
                }
                imageBrower(0, imgUrls);
                break;
            case R.id.rl_collect:
                toCollect();
                break;
            case R.id.rl_share:
                toShare();
                break;
            case R.id.rl_recommend:
                toRecommend();
                break;
        }
    }
    }
    //收藏
    public void toCollect() {
        // The popup closes before the login check, so it is dismissed whether or not a request is
        // sent.
        mPopupWindowCRS.dismiss();
        if (mMiMiApplication.isLogin()) {
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("recordId", mProductId);
            requestParams.addBodyParameter("recordFlag", String.valueOf(1));
            loadData(ASYNC_TO_COLLECT, HttpRequest.HttpMethod.POST, "http://demo.shop.example/mobile/collect/collectBtn",
                requestParams, true, true);
        } else {
            CustomUtils.toLogin(getActivity());
        }
    }
    //分享
    public void toShare() {
        mPopupWindowCRS.dismiss();
        // The share image is the first product image, an empty string when that URL is empty, or a
        // fixed placeholder when the image list is null or empty.
        String newString = "";
        if(mProduct.getImages() != null&&mProduct.getImages().size()!=0){
            //判断传过来的图片地址是否为空
            if(mProduct.getImages().get(0).equals("")){
                newString = "";
            }else{
                newString = (mProduct.getImages().get(0)).toString();
            }
        }else{
            newString = "http://demo.shop.example/" +"images/img_no.jpg";
        }
        
        // The share description is the detail HTML reduced to plain text by Jsoup, or an empty
        // string when there is no detail.
        CustomUtils.toShare(false
                ,null
                ,mProduct.getProductName()//套餐名称
                ,mProduct.getShareLink()//分享链接
                ,mProduct.getDetail() == null ? "" : Jsoup.parse(mProduct.getDetail()).text()//分享描述
                ,newString//图片
                ,ProductDetailFragmentNew.this.getActivity());
    }
    //推荐
    public void toRecommend() {
        mPopupWindowCRS.dismiss();
        if (mMiMiApplication.isLogin()) {
            RequestParams requestParams = new RequestParams();
            // The user id is read only after the login check passes.
            requestParams.addBodyParameter("userId", mMiMiApplication.getUser_2().getUserId());
            requestParams.addBodyParameter("saleType", String.valueOf(1));
            requestParams.addBodyParameter("recordIds", mProductId);
            loadData(ASYNC_TO_RECOMMEND, HttpRequest.HttpMethod.POST, "http://demo.shop.example/mobile/mine/userRecommend",
                requestParams, true, true);
        } else {
            CustomUtils.toLogin(getActivity());
        }
    }

    /**
     * Opens the image pager with the URL array under "images" and the starting index under
     * "image_index".
     */
    private void imageBrower(int position, String[] urls) {
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        intent.putExtra("images", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }
}
