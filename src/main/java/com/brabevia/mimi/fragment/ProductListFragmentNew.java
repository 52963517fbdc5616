/*
 * Lists the products of one store by paging through the product index endpoint with storeId.
 * onCreateView reads fromTag, storeId and tel from the launching intent. It picks a selecting
 * adapter when fromTag is "actCreate" and a plain one otherwise, then starts the first page
 * through onLoadMore if storeId is present. Each response is parsed into mPageModule and appended
 * to mProducts; its next page number feeds the following request, and its hasNextPage toggles
 * pull-to-load. Item taps either mark a product for the confirm button to return to the caller, or
 * open a detail fragment in FragmentContainerActivity.
 */
package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;
import com.brabevia.mimi.adapters.ProductAdapter;
import com.brabevia.mimi.adapters.SelectProductAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.ProductModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.CustomUtils;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 门店内的其他套餐列表
 *
 */
public class ProductListFragmentNew extends BaseListFragment implements View.OnClickListener,XListView.IXListViewListener {

    private static final int ASYNC_GET_PRODUCT_LIST = 0;
    @ViewInject(R.id.title_bar) private View titleBarView;

    private TitleBarViewControllerNew titleBarViewController;

    /**
     * The last parsed page, which stays null until a page parses; while it is null,
     * getRequestParams asks for page 1.
     */
    private PageModel mPageModule;// 分页对象

    private BaseAdapter mAdapterProduct;
    @ViewInject(R.id.loadfailed) private LinearLayout loadfailed;
    @ViewInject(android.R.id.list) private XListView xListView;
    @ViewInject(R.id.store_no_data_wrap) private RelativeLayout store_no_data_wrap;
    @ViewInject(R.id.call_store) private Button call_store;
    
    private String fromTag;

    private RequestParams mRequestParams;
    private String storeId="";
    private String tel="";
    

    /**
     * Backing list shared with the adapter, so it is changed in place and each change is followed
     * by notifyDataSetChanged.
     */
    private List<ProductModel> mProducts = new ArrayList<ProductModel>();

    /**
     * The product last tapped in selection mode, which is null until a tap.
     */
    private ProductModel selectModel;
    /**
     * When true, the next successful page replaces the list instead of appending to it, and the
     * flag is then reset.
     */
    private Boolean isClear=false;
    /**
     * Passed to loadData for each page request; it becomes false once a page parses, so later page
     * loads pass false.
     */
    private boolean isShowDialog = true;//是否显示对话框
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_list, null);
        ViewUtils.inject(this, view);
        
        
        initTitleBar();
        fromTag = getActivity().getIntent().getStringExtra("fromTag");
        
        // Both pull actions start off, and pull-to-load is enabled later only when a response
        // reports another page.
        xListView.setPullRefreshEnable(false);//禁止下拉刷新onRefresh()
        xListView.setPullLoadEnable(false);//禁止加载更多onLoadMore()
        xListView.setXListViewListener(this);

        // Selection mode: the confirm button returns selectModel under "selectProduct" with
        // RESULT_OK and closes the activity, and if nothing was tapped that extra is null.
        if("actCreate".equals(fromTag)){
            mAdapterProduct = new SelectProductAdapter(getActivity(), mProducts);
            titleBarViewController.to_page.setVisibility(View.VISIBLE);
            titleBarViewController.to_page.setText("确定");
            titleBarViewController.to_page.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent=  new Intent();
                    intent.putExtra("selectProduct", selectModel);
                    getActivity().setResult(Activity.RESULT_OK,intent);
                    getActivity().finish();
                    
                }
            });
        }else{
            mAdapterProduct = new ProductAdapter(getActivity(), mProducts);
        }
        setListAdapter(mAdapterProduct);

        fromTag = getActivity().getIntent().getStringExtra("fromTag");
        storeId =getActivity().getIntent().getStringExtra("storeId");
        tel=getActivity().getIntent().getStringExtra("tel");
        // The phone number from the intent labels the call button, and tapping the button dials
        // the same number.
        call_store.setText(tel);
        call_store.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {//打电话
                CustomUtils.toCall(getActivity(),tel);
                
            }
        });
        // Without a storeId no request is sent, and the list stays empty.
        if (storeId != null) {
            onLoadMore();
        }
        
        
        return view;
    }


    public void initTitleBar() {
        titleBarViewController = new TitleBarViewControllerNew(titleBarView);
        titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
        titleBarViewController.back.setVisibility(View.VISIBLE);
        titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getActivity().finish();
                
            }
        });
        
        titleBarViewController.title.setText("店内商品");
        titleBarViewController.title.setVisibility(View.VISIBLE);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if("actCreate".equals(fromTag)){
            // List positions are one ahead of mProducts indexes, so a tap at position 3 reads
            // mProducts.get(2); the adapter is then told which model to mark.
            selectModel = mProducts.get(position-1);
            ((SelectProductAdapter)mAdapterProduct).update(selectModel);
        }else{
            try {
                // The detail fragment is named by class name and receives the product id as "id";
                // any exception here is caught and dropped, so the tap then has no effect.
                Intent intent =
                        new Intent(getActivity(), FragmentContainerActivity.class);
                    intent.putExtra("FRAGMENT_CLASS_NAME",
                            FreeDeliveryDetailFragmentNew.class.getName());
                intent.putExtra("id", mProducts.get(position-1).getId());// 套餐id
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
        if (async_tag == ASYNC_GET_PRODUCT_LIST) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {

                    try {
                     
                        // Parsing happens in two steps: the data field becomes a PageModel, then
                        // its list string becomes ProductModel objects; any failure jumps to the
                        // catch, which shows the failure views.
                        mPageModule =
                                JSON.parseObject(commonRespInfo.data, PageModel.class);
                        List<ProductModel> list =
                            JSON.parseArray(mPageModule.getList(),
                                    ProductModel.class);
                        isShowDialog = false;
                        if(isClear){
                            mProducts.clear();
                            isClear=false;
                        }
                        mProducts.addAll(list);
                        mAdapterProduct.notifyDataSetChanged();
                        // An empty list after appending hides the list and shows the failure and
                        // no-data views instead.
                        if (mProducts.size() == 0) {
                            xListView.setVisibility(View.GONE);
                            loadfailed.setVisibility(View.VISIBLE);
                           store_no_data_wrap.setVisibility(View.VISIBLE);
                        } else {
                            xListView.setVisibility(View.VISIBLE);
                            loadfailed.setVisibility(View.GONE);
                            store_no_data_wrap.setVisibility(View.GONE);
                        }
                        // Pull-to-load follows the server's hasNextPage, so onLoadMore is offered
                        // only while pages remain.
                        if (mPageModule.hasNextPage()) {
                            xListView.setPullLoadEnable(true);
                            
                        } else {
                            xListView.setPullLoadEnable(false);
                        }
                    } catch (Exception e) {
                        xListView.setVisibility(View.GONE);
                        loadfailed.setVisibility(View.VISIBLE);
                        store_no_data_wrap.setVisibility(View.VISIBLE);
                    }

            } else {
                // An unsuccessful response shows the same views as an empty or unparsable one.
                xListView.setVisibility(View.GONE);
                loadfailed.setVisibility(View.VISIBLE);
                store_no_data_wrap.setVisibility(View.VISIBLE);
            }

        } 
    }

    @Override
    public void onClick(View v) {
    }


    @Override
    public void onRefresh() {
    }


    @Override
    public void onLoadMore() {
        // Hides the failure view before each request; onCreateView also calls this method to fetch
        // the first page.
        loadfailed.setVisibility(View.GONE);
        mRequestParams = getRequestParams();
        loadData(ASYNC_GET_PRODUCT_LIST, HttpRequest.HttpMethod.POST, "http://demo.shop.example/mobile/product/index",
                mRequestParams, isShowDialog, true);
    }


    private RequestParams getRequestParams() {
        RequestParams requestParams = new RequestParams();
        // hot is always "0". page is "1" before any page has parsed, and otherwise the previous
        // response's next page number: after a response whose next page is 3, "3" is sent.
        requestParams.addBodyParameter("hot", "0");
        requestParams.addBodyParameter("storeId",storeId);
        requestParams.addBodyParameter("page", mPageModule == null ? "1" : ""
                + mPageModule.getNextPage());
        return requestParams;
    }

}
