/*
 * Shows the user's orders of showType "0" page by page. On each onStart the rows and paging state
 * are cleared and page 1 is requested. userDoInUI appends each parsed page to mMyOrders, shows the
 * empty message when nothing is loaded, and enables pull-to-load only while the reply reports
 * another page. onLoadMore then fetches mPageModule's next page, and tapping a row opens the order
 * detail screen with ORDER_STATUS "0".
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.adapters.MyOrderAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.MyOrderModel;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyOrderNeedPayListFragment extends BaseListFragment implements XListView.IXListViewListener {

    /**
     * Tag for the list request; userDoInUI acts only on replies carrying it.
     */
    private static final int ASYNC_GET_NEED_PAY_LIST = 0;

    @ViewInject(R.id.loadfailed)
    private LinearLayout loadfailed;
    @ViewInject(R.id.loadfailed_msg)
    private TextView loadfailed_msg;
    @ViewInject(android.R.id.list)
    private XListView xListView;
    @ViewInject(R.id.title_bar)
    private View titleBarView;
    private TitleBarViewControllerNew titleBarViewController;

    /**
     * Reads mMyOrders directly, so each change to that list needs notifyDataSetChanged to reach
     * the screen.
     */
    private BaseAdapter mAdapterMyOrder;
    private RequestParams mRequestParams;
    /**
     * Last parsed page wrapper; onStart sets it back to null so paging restarts at page 1.
     */
    private PageModel mPageModule;
    private List<MyOrderModel> mMyOrders = new ArrayList<MyOrderModel>();
    private Boolean isClear = false;
    /**
     * Handed to loadData by onLoadMore; true for the first request after each start and false
     * after a page parses.
     */
    private Boolean isShowDialog = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_list, null);
        ViewUtils.inject(this, view);
        initTitleBar();
        xListView.setPullRefreshEnable(false);
        // Pull-to-load begins disabled and is enabled by userDoInUI only when a next page exists.
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        // With pause-on-scroll false and pause-on-fling true, image loading through the shared
        // BitmapUtils pauses during a fling but keeps going during a normal scroll.
        xListView.setOnScrollListener(new PauseOnScrollListener(MiMiApplication.getGlobalBitmapUtils(), false, true));
        mAdapterMyOrder = new MyOrderAdapter(getActivity(), mMyOrders, "NEED_PAY");
        setListAdapter(mAdapterMyOrder);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing the rows and paging state here means every start, including a return from the
        // detail screen, shows a fresh page 1 rather than appending to old rows.
        isShowDialog = true;
        mPageModule = null;
        mMyOrders.clear();
        mAdapterMyOrder.notifyDataSetChanged();
        onLoadMore();
    }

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
        titleBarViewController.title.setText("待付款订单");
        titleBarViewController.title.setVisibility(View.VISIBLE);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        try {
            Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), MyOrderDetailFragment.class);
            intent.putExtra("ORDER_STATUS", "0");
            // The list position is reduced by one before indexing mMyOrders; any exception, such
            // as an index outside the list, leaves the tap without effect.
            intent.putExtra("id", mMyOrders.get(position - 1).getId());
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
        if (async_tag == ASYNC_GET_NEED_PAY_LIST) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                try {
                    // Reads the page wrapper first, then decodes its list field into MyOrderModel
                    // items; if either step throws, the catch shows the empty message.
                    mPageModule = JSON.parseObject(commonRespInfo.data, PageModel.class);
                    List<MyOrderModel> myOrders = new ArrayList<MyOrderModel>();
                    myOrders = JSON.parseArray(mPageModule.getList(), MyOrderModel.class);
                    isShowDialog = false;
                    if (isClear) {
                        mMyOrders.clear();
                        isClear = false;
                    }
                    mMyOrders.addAll(myOrders);
                    mAdapterMyOrder.notifyDataSetChanged();
                    // Counts every row loaded so far, so the empty message appears only when no
                    // page has produced rows.
                    if (mMyOrders.size() == 0) {
                        xListView.setVisibility(View.GONE);
                        loadfailed.setVisibility(View.VISIBLE);
                        loadfailed_msg.setVisibility(View.VISIBLE);
                        loadfailed_msg.setText("暂无待付款订单哦~");
                    } else {
                        xListView.setVisibility(View.VISIBLE);
                        loadfailed.setVisibility(View.GONE);
                        loadfailed_msg.setVisibility(View.GONE);
                    }
                    // Keeps onLoadMore from firing once the server reports no further page.
                    if (mPageModule.hasNextPage()) {
                        xListView.setPullLoadEnable(true);
                    } else {
                        xListView.setPullLoadEnable(false);
                    }
                } catch (Exception e) {
                    xListView.setVisibility(View.GONE);
                    loadfailed.setVisibility(View.VISIBLE);
                    loadfailed_msg.setVisibility(View.VISIBLE);
                    loadfailed_msg.setText("暂无待付款订单哦~");
                }
            } else {
                xListView.setVisibility(View.GONE);
                loadfailed.setVisibility(View.VISIBLE);
                loadfailed_msg.setVisibility(View.VISIBLE);
                loadfailed_msg.setText("暂无待付款订单哦~");
            }
        }
    }

    @Override
    public void onRefresh() {

    }

    private RequestParams getRequestParams() {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("showType", "0");
        // Page "1" while nothing has been parsed; otherwise the next page reported by the last
        // reply.
        requestParams.addBodyParameter("page", mPageModule == null ? "1" : "" + mPageModule.getNextPage());
        return requestParams;
    }

    @Override
    public void onLoadMore() {
        // The failure view is hidden before each request and shown again by userDoInUI on an error
        // or an empty result.
        loadfailed.setVisibility(View.GONE);
        mRequestParams = getRequestParams();
        loadData(ASYNC_GET_NEED_PAY_LIST, HttpRequest.HttpMethod.POST, "http://api.shop.example/mobile/order/myOrder", mRequestParams, isShowDialog, true);
    }
}
