/*
 * Lists a store's hot products page by page in an XListView. onCreateView reads storeId, turns off
 * pull-to-refresh and load-more, and requests the first page through onLoadMore. Load-more is
 * enabled later only while the last PageModel reports a next page. Each response appends parsed
 * ProductDetailModel items to mFreeDeliverys, the list the adapter shares, and switches between
 * the list and a no-data or load-failed panel. Tapping a row opens the detail screen for that
 * product's id.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;
import com.brabevia.mimi.adapters.FreeDeliveryAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.ProductDetailModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class StoreFreeDeliveryListFragment extends BaseListFragment implements View.OnClickListener,XListView.IXListViewListener {
    private static final int ASYNC_GET_STORE_FREE_DELIVERY_LIST = 0;
    @ViewInject(R.id.loadfailed)
    private LinearLayout loadfailed;
    @ViewInject(R.id.loadfailed_msg)
    private TextView loadfailed_msg;
    @ViewInject(R.id.title_bar)
    private View titleBarView;
    private TitleBarViewControllerNew titleBarViewController;

    @ViewInject(android.R.id.list)
    private XListView xListView;

    /**
     * Last page received; null until the first successful parse, which makes the next request ask
     * for page 1.
     */
    private PageModel mPageModule;
    /**
     * When set, the next successful response replaces the shown rows instead of appending to them,
     * and the flag resets.
     */
    private Boolean isClear=false;

    /**
     * Built on the same mFreeDeliverys instance, so adding to that list and notifying is enough to
     * refresh the rows.
     */
    private BaseAdapter mAdapterFreeDelivery;
    private List<ProductDetailModel> mFreeDeliverys=new ArrayList<ProductDetailModel>();
    private RequestParams mRequestParams;
    /**
     * True only until the first successful parse, so loadData is asked to show its dialog for the
     * initial load and not for later pages.
     */
    private boolean isShowDialog=true;
    private String storeId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_list, null);
        ViewUtils.inject(this, view);
        initTitleBar();
        // A null storeId makes getRequestParams leave out both the store filter and the hot flag.
        storeId=getActivity().getIntent().getStringExtra("storeId");
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        onLoadMore();
        mAdapterFreeDelivery=new FreeDeliveryAdapter(getActivity(),mFreeDeliverys);
        setListAdapter(mAdapterFreeDelivery);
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
        titleBarViewController.title.setText("热销");
        titleBarViewController.title.setVisibility(View.VISIBLE);
    }
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Hides any earlier failure panel before each request.
        loadfailed.setVisibility(View.GONE);
        mRequestParams=getRequestParams();
        loadData(ASYNC_GET_STORE_FREE_DELIVERY_LIST, HttpRequest.HttpMethod.POST,
                "http://demo.shop.example/mobile/product/index", mRequestParams, isShowDialog, true);
	}

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        try {
            Intent intent = new Intent(getActivity(), FragmentContainerActivity.class);
            intent.putExtra("FRAGMENT_CLASS_NAME", FreeDeliveryDetailFragmentNew.class.getName());
            // List positions are one ahead of indexes in mFreeDeliverys, so position 1 opens the
            // first product; an out-of-range index is caught and only printed.
            intent.putExtra("id", mFreeDeliverys.get(position - 1).getId());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
        if (commonRespInfo != null) {
            Log.i("commonRespInfo-->",commonRespInfo.data.toString());
        }
        if (async_tag == ASYNC_GET_STORE_FREE_DELIVERY_LIST) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                try {
                    // The page object's list field holds JSON text, which is parsed a second time
                    // into product models.
                    mPageModule= JSON.parseObject(commonRespInfo.data,PageModel.class);
                    List<ProductDetailModel > list= JSON.parseArray(mPageModule.getList(),ProductDetailModel.class);
                    isShowDialog=false;
                    if(isClear){
                        mFreeDeliverys.clear();
                        isClear=false;
                    }
                    mFreeDeliverys.addAll(list);
                    mAdapterFreeDelivery.notifyDataSetChanged();
                    //无数据提示
                    if(mFreeDeliverys.size()==0){
                        xListView.setVisibility(View.GONE);
                        loadfailed.setVisibility(View.VISIBLE);
                        loadfailed_msg.setText(R.string.no_data);
                        loadfailed_msg.setVisibility(View.VISIBLE);
                    }else {
                        xListView.setVisibility(View.VISIBLE);
                        loadfailed.setVisibility(View.GONE);
                        loadfailed_msg.setVisibility(View.GONE);
                    }

                    // Load-more stays enabled only while the server reports another page, so the
                    // last page turns it off.
                    if(mPageModule.hasNextPage()){
                        xListView.setPullLoadEnable(true);
                    }else{
                        xListView.setPullLoadEnable(false);
                    }
                }catch (Exception e){
                    // A parse failure shows the failure panel only when nothing is displayed yet;
                    // rows already loaded stay visible.
                    if(mFreeDeliverys.size()==0){
                        xListView.setVisibility(View.GONE);
                        loadfailed.setVisibility(View.VISIBLE);
                        loadfailed_msg.setText(R.string.loadfailed);
                        loadfailed_msg.setVisibility(View.VISIBLE);
                    }
                }
            }else{
                // An HTTP or server error follows the same rule as a parse failure.
                if(mFreeDeliverys.size()==0){
                    xListView.setVisibility(View.GONE);
                    loadfailed.setVisibility(View.VISIBLE);
                    loadfailed_msg.setText(R.string.loadfailed);
                    loadfailed_msg.setVisibility(View.VISIBLE);
                }
            }
        }
	}

    @Override
    public void onClick(View view) {

    }

    /**
     * Builds the request body for the next page from mPageModule.
     */
    private RequestParams getRequestParams(){
        RequestParams requestParams=new RequestParams();
        if(storeId!=null){
            requestParams.addBodyParameter("storeId", storeId);
            requestParams.addBodyParameter("hot","1");
        }
        // Sends "1" before any page has loaded, then the page number the last response reports;
        // after a response whose next page is 3, the next call asks for "3".
        requestParams.addBodyParameter("page",mPageModule==null?"1":mPageModule.getNextPage()+"");
        return requestParams;
    }
}
