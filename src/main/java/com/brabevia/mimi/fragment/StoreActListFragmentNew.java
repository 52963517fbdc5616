/*
 * Lists one store's acts page by page and opens the detail screen for a tapped row. onCreateView
 * reads storeId from the launching intent and fires the first onLoadMore. Each load posts storeId
 * together with the next page number taken from the last PageModel. userDoInUI appends the parsed
 * ActModelNew items to mAct, switches between the list and the failure panel, and enables
 * pull-to-load only while the server reports another page.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;
import com.brabevia.mimi.adapters.ActListAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.ActModelNew;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺活动列表
 */
public class StoreActListFragmentNew extends BaseListFragment
        implements XListView.IXListViewListener {

    /**
     * Tag passed to loadData and matched in userDoInUI to route the list response.
     */
    private static final int ASYNC_GET_ACT_LIST = 0;

    public static final String TAG_INTENT_STORE_TYPE = "STORE_TYPE";

    @ViewInject(R.id.title_bar)
    private View titleBarView;
    private TitleBarViewControllerNew titleBarViewController;

    @ViewInject(R.id.loadfailed)
    private LinearLayout loadfailed;

    @ViewInject(R.id.loadfailed_msg)
    private TextView loadfailed_msg;

    @ViewInject(android.R.id.list)
    private XListView xListView;

    private ActListAdapter actAdapter;

    private List<ActModelNew> mAct = new ArrayList<ActModelNew>();

    /**
     * Last parsed page. While it is null, getRequestParams asks for page 1.
     */
    private PageModel mPageModule;
    private RequestParams mRequestParams;

    private Boolean isClear = false;
    /**
     * Dialog flag for loadData; it is true only until the first page parses.
     */
    private boolean isShowDialog = true;

    // start activity param
    private String storeId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_list, null);
        ViewUtils.inject(this, view);

        initTitleBar();

        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);

        // The adapter wraps mAct directly, so addAll followed by notifyDataSetChanged is enough to
        // show new rows.
        actAdapter = new ActListAdapter(getActivity(), mAct);
        setListAdapter(actAdapter);

        // Read before onLoadMore, because getRequestParams sends it with every request.
        storeId = getActivity().getIntent().getStringExtra("storeId");

        onLoadMore();

        return view;
    }

    public void initTitleBar() {
        titleBarViewController = new TitleBarViewControllerNew(titleBarView);

        titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
        titleBarViewController.back.setVisibility(View.VISIBLE);
        titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        titleBarViewController.title.setText("店铺活动");
        titleBarViewController.title.setVisibility(View.VISIBLE);

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        try {
            // The detail screen is chosen by class name in FRAGMENT_CLASS_NAME and receives the
            // act id under "id". position - 1 maps row 1 to mAct[0]. An index outside mAct throws
            // inside the try, and no screen opens.
            Intent intent = new Intent(getActivity(), FragmentContainerActivity.class);
            intent.putExtra("FRAGMENT_CLASS_NAME", ActDetailFragmentNew.class.getName());
            intent.putExtra("id", mAct.get(position - 1).getActId());
            startActivity(intent);

        } catch (Exception e) {}
    }

    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
        switch (async_tag) {
            case ASYNC_GET_ACT_LIST:
                // The body is parsed only when commonHandleHttpError returns true; otherwise the
                // failure branch below runs.
                if (commonHandleHttpError(httpTask, commonRespInfo)) {
                    try {
                        mPageModule = JSON.parseObject(commonRespInfo.data, PageModel.class);

                        // 返回的json中的数据
                        List<ActModelNew> list = JSON.parseArray(mPageModule.getList(), ActModelNew.class);

                        isShowDialog = false;

                        // Nothing in this class sets isClear to true, so each page is appended to
                        // the rows already shown.
                        if (isClear) {
                            mAct.clear();
                            isClear = false;
                        }

                        mAct.addAll(list);
                        actAdapter.notifyDataSetChanged();

                        // The check uses the accumulated list, so no_data appears only when no
                        // page has returned any rows.
                        if (mAct.size() == 0) {
                            xListView.setVisibility(View.GONE);
                            loadfailed.setVisibility(View.VISIBLE);
                            loadfailed_msg.setText(R.string.no_data);
                            loadfailed_msg.setVisibility(View.VISIBLE);
                        } else {
                            xListView.setVisibility(View.VISIBLE);
                            loadfailed.setVisibility(View.GONE);
                            loadfailed_msg.setVisibility(View.GONE);
                        }

                        // Tying pull-to-load to hasNextPage stops further loads after the last
                        // page.
                        if (mPageModule.hasNextPage()) {
                            xListView.setPullLoadEnable(true);
                        } else {
                            xListView.setPullLoadEnable(false);
                        }

                    } catch (Exception e) {
                        // A parse error shows loadfailed only while the list is empty; rows that
                        // already loaded stay visible.
                        if (mAct.size() == 0) {
                            xListView.setVisibility(View.GONE);
                            loadfailed.setVisibility(View.VISIBLE);
                            loadfailed_msg.setText(R.string.loadfailed);
                            loadfailed_msg.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (mAct.size() == 0) {
                        xListView.setVisibility(View.GONE);
                        loadfailed.setVisibility(View.VISIBLE);
                        loadfailed_msg.setText(R.string.loadfailed);
                        loadfailed_msg.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Hides the failure panel before each request; userDoInUI shows it again if the list is
        // still empty.
        loadfailed.setVisibility(View.GONE);

        mRequestParams = getRequestParams();
        loadData(ASYNC_GET_ACT_LIST,
                HttpRequest.HttpMethod.POST,
                "http://demo.mimi.example/mobile/act/actList",
                mRequestParams,
                isShowDialog,
                true);
    }

    private RequestParams getRequestParams() {
        RequestParams requestParams = new RequestParams();
        // storeId is sent on every request without an empty check. page is "1" before the first
        // response and afterwards the server's next page, for example 2 after page 1 if the server
        // reports one.
        requestParams.addBodyParameter("storeId", storeId);// 店铺id
        requestParams.addBodyParameter("page", mPageModule == null ? "1" : "" + mPageModule.getNextPage());

        return requestParams;
    }
}
