/*
 * Lists the user's orders of showType "1" page by page and lets the user pass selected orders to a
 * friend. onCreateView wires the views and requests page 1. Each reply reaches userDoInUI, which
 * appends the parsed page to mMyOrders, refreshes MyOrderAdapter and turns pull-to-load on only
 * while the server reports another page, so onLoadMore then fetches mPageModule's next page. The
 * title-bar button works in two steps: the first tap enters selection mode, where list taps
 * collect order ids in selectIdList and a friend is picked through a result activity. The second
 * tap posts the ids, and a successful reply leaves selection mode and reloads page 1 through
 * onRefresh.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;
import com.brabevia.mimi.adapters.MyOrderAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.FriendModel;
import com.brabevia.mimi.model.MyOrderModel;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyOrderNeedConsumeListFragment extends BaseListFragment implements XListView.IXListViewListener {

    /**
     * Tag for the order-list request, used by both onRefresh and onLoadMore and matched in
     * userDoInUI.
     */
    private static final int ASYNC_GET_NEED_CONSUME_LIST = 0;

    @ViewInject(R.id.loadfailed)
    private LinearLayout loadfailed;
    @ViewInject(R.id.loadfailed_msg)
    private TextView loadfailed_msg;
    @ViewInject(android.R.id.list)
    private XListView xListView;
    @ViewInject(R.id.title_bar)
    private View titleBarView;
    @ViewInject(R.id.ll_select_wine)
    private LinearLayout ll_select_wine;
    @ViewInject(R.id.tv_wine_give)
    private TextView tv_wine_give;
    private TitleBarViewControllerNew titleBarViewController;

    private CheckBox select;

    /**
     * Built over mMyOrders itself, so rows added to or cleared from that list show up after
     * notifyDataSetChanged.
     */
    private MyOrderAdapter mAdapterMyOrder;
    private RequestParams mRequestParams;
    /**
     * Paging state from the latest parsed list reply; while it is null, getRequestParams asks for
     * page 1.
     */
    private PageModel mPageModule;
    private List<MyOrderModel> mMyOrders = new ArrayList<MyOrderModel>();
    /**
     * Set by onRefresh so the next list reply replaces mMyOrders instead of appending to it; reset
     * once it has been used.
     */
    private Boolean isClear = false;
    /**
     * Handed to loadData by onLoadMore; set to false after the first list reply that parses.
     */
    private Boolean isShowDialog = true;
    /**
     * Tag for the transfer request.
     */
    private static final int ASY_GIVE_OBJECT = 100;

    /**
     * Friend returned by the picker under request code 1002; it must be non-null before a transfer
     * is sent.
     */
    private FriendModel selectFriend;
    /**
     * Ids of the orders marked in selection mode, in tap order; a tap toggles an id and removal is
     * by value, so each id appears at most once.
     */
    private List<String> selectIdList = new ArrayList<String>();
    /**
     * Comma-joined form of selectIdList, sent as depId.
     */
    private StringBuilder selectOrderId;
    /**
     * True while selection mode is on; it decides what the title-bar button does and is pushed to
     * the adapter with each list reply.
     */
    private boolean selectEnable;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_list, null);
        ViewUtils.inject(this, view);
        initTitleBar();
        addListener();
        mAdapterMyOrder = new MyOrderAdapter(getActivity(), mMyOrders, "NEED_CONSUME");
        // Both pull gestures start off; userDoInUI turns pull-to-load on once a reply reports a
        // next page.
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        // Requests page 1 because mPageModule is still null, and the rows arrive later in
        // userDoInUI. This list loads only here, not again on each onStart.
        onLoadMore();
        setListAdapter(mAdapterMyOrder);
        return view;
    }

    /**
     * 添加监听器
     */
    private void addListener() {
        ll_select_wine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toSelectFriend = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), WineSelectFriend.class);
                // Request code 1002 is matched in onActivityResult to read the chosen friend.
                startActivityForResult(toSelectFriend, 1002);
            }
        });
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
        titleBarViewController.title.setText("待消费订单");
        titleBarViewController.title.setVisibility(View.VISIBLE);
        titleBarViewController.to_page.setText("转送");
        titleBarViewController.to_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Second tap: the friend is checked first, then that at least one order is
                // selected, before anything is posted.
                if (selectEnable) {
                    if (selectFriend == null) {
                        showToast("请选择好友！");
                    } else if (selectIdList.size() == 0) {
                        showToast("请选择赠送的物品！");
                    } else {
                        selectOrderId = new StringBuilder();
                        // Joins the ids with commas and no trailing comma, e.g. ["12", "15", "20"]
                        // becomes "12,15,20", while a single "12" stays "12".
                        if (selectIdList.size() == 1) {
                            selectOrderId.append(selectIdList.get(0));
                        } else if (selectIdList.size() > 1) {
                            for (int i = 0; i < selectIdList.size(); i++) {
                                if (i == selectIdList.size() - 1) {
                                    selectOrderId.append(selectIdList.get(i));
                                    break;
                                }
                                selectOrderId.append(selectIdList.get(i) + ",");
                            }
                        }
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("depId", selectOrderId.toString());
                        params.addBodyParameter("fid", selectFriend.getFriendId());
                        Log.i("tag", "depId=" + selectOrderId.toString());
                        // The reply comes back under ASY_GIVE_OBJECT; selection mode stays on
                        // until that reply succeeds.
                        loadData(ASY_GIVE_OBJECT, HttpRequest.HttpMethod.POST, "http://api.shop.example/mobile/default/toPassPro", params, true, false);
                    }
                } else {
                    // First tap: starts an empty selection, switches the rows to checkable mode,
                    // shows the friend row and relabels the button.
                    if (!selectIdList.isEmpty()) {
                        selectIdList.clear();
                    }
                    selectOrderId = new StringBuilder();
                    mAdapterMyOrder.setIsSelect(true);
                    mAdapterMyOrder.notifyDataSetChanged();
                    titleBarViewController.to_page.setText("确定");
                    ll_select_wine.setVisibility(View.VISIBLE);
                    selectEnable = true;
                }
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        try {
            // Subtracts one from the position before indexing mMyOrders; any exception here, such
            // as an out-of-range index, ends the tap with no effect.
            MyOrderModel order = mMyOrders.get(position-1);
            // In selection mode a tap toggles the order's id and hands the whole id list to the
            // adapter; otherwise it opens the order's detail screen.
            if (mAdapterMyOrder.getIsSelect()) {
                if (selectIdList.contains(order.getId())) {
                    selectIdList.remove(order.getId());
                } else {
                    selectIdList.add(order.getId());
                }
                mAdapterMyOrder.update(selectIdList);
            } else {
                Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), MyOrderDetailFragment.class);
                intent.putExtra("ORDER_STATUS", "1");
                intent.putExtra("id", mMyOrders.get(position - 1).getId());
                startActivity(intent);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
        if (async_tag == ASYNC_GET_NEED_CONSUME_LIST) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                try {
                    // Parses the page wrapper, then its list field as MyOrderModel items; any
                    // parse failure jumps to the catch and shows the empty message.
                    mPageModule = JSON.parseObject(commonRespInfo.data, PageModel.class);
                    List<MyOrderModel> myOrders = new ArrayList<MyOrderModel>();
                    myOrders = JSON.parseArray(mPageModule.getList(), MyOrderModel.class);
                    isShowDialog = false;
                    // After onRefresh the old rows are dropped so the reloaded page 1 is not
                    // appended behind them.
                    if (isClear) {
                        mMyOrders.clear();
                        isClear = false;
                    }
                    // Keeps the adapter's selection mode in step with selectEnable, which is false
                    // again after a successful transfer.
                    mAdapterMyOrder.setIsSelect(selectEnable);
                    mMyOrders.addAll(myOrders);
                    mAdapterMyOrder.notifyDataSetChanged();
                    // With no rows the transfer button is hidden as well, because there is nothing
                    // to select.
                    if (mMyOrders.size() == 0) {
                        xListView.setVisibility(View.GONE);
                        loadfailed.setVisibility(View.VISIBLE);
                        titleBarViewController.to_page.setVisibility(View.GONE);
                        loadfailed_msg.setVisibility(View.VISIBLE);
                        loadfailed_msg.setText("暂无待消费订单哦~");

                    } else {
                        xListView.setVisibility(View.VISIBLE);
                        titleBarViewController.to_page.setVisibility(View.VISIBLE);
                        loadfailed.setVisibility(View.GONE);
                        loadfailed_msg.setVisibility(View.GONE);
                    }
                    // Pull-to-load is enabled only while the reply reports a further page, so
                    // onLoadMore runs only for pages the server has.
                    if (mPageModule.hasNextPage()) {
                        xListView.setPullLoadEnable(true);
                    } else {
                        xListView.setPullLoadEnable(false);
                    }
                } catch (Exception e) {
                    xListView.setVisibility(View.GONE);
                    loadfailed.setVisibility(View.VISIBLE);
                    loadfailed_msg.setVisibility(View.VISIBLE);
                    loadfailed_msg.setText("暂无待消费订单哦~");
                }
            } else {
                xListView.setVisibility(View.GONE);
                loadfailed.setVisibility(View.VISIBLE);
                loadfailed_msg.setVisibility(View.VISIBLE);
                loadfailed_msg.setText("暂无待消费订单哦~");
            }
        } else if (async_tag == ASY_GIVE_OBJECT) {
            // On success, leaves selection mode and reloads page 1. selectFriend is kept, and
            // selectIdList is cleared only the next time selection mode is entered. A failed reply
            // changes nothing.
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                selectEnable = false;
                onRefresh();
                titleBarViewController.to_page.setText("转送");
                ll_select_wine.setVisibility(View.GONE);
                selectOrderId = null;
            }
        }
    }

    @Override
    public void onRefresh() {
        // The dialog flag is true only when no rows are on screen yet.
        boolean showDialog;
        if (mMyOrders.size() > 0) {
            showDialog = false;
        } else {
            showDialog = true;
        }
        isClear = true;
        // Always page 1; isClear makes the reply replace the current rows, and the next onLoadMore
        // asks for the page after this one.
        int i = 1;
        RequestParams params = new RequestParams();
        params.addBodyParameter("showType", "1");
        params.addBodyParameter("page", String.valueOf(i));
        loadData(ASYNC_GET_NEED_CONSUME_LIST, HttpRequest.HttpMethod.POST, "http://api.shop.example/mobile/order/myOrder", params, showDialog, false);
    }

    private RequestParams getRequestParams() {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("showType", "1");
        // Page "1" before any reply; after that, the next page named by the last reply, e.g. a
        // reply whose getNextPage is 3 makes this ask for "3".
        requestParams.addBodyParameter("page", mPageModule == null ? "1" : "" + mPageModule.getNextPage());
        return requestParams;
    }

    @Override
    public void onLoadMore() {
        // Hides the failure view before the request; userDoInUI shows it again if the reply fails
        // or leaves the list empty.
        loadfailed.setVisibility(View.GONE);
        mRequestParams = getRequestParams();
        loadData(ASYNC_GET_NEED_CONSUME_LIST, HttpRequest.HttpMethod.POST, "http://api.shop.example/mobile/order/myOrder", mRequestParams, isShowDialog, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1002:
                // resultCode is not checked, so any returned Intent replaces selectFriend and the
                // friend row shows its name.
                if (data != null) {
                    selectFriend = (FriendModel) data.getSerializableExtra("selectFriend");
                    tv_wine_give.setText(selectFriend.getFriendName());
                }
                break;
            default:
                break;
        }
    }
}
