/*
 * Shows activities the current user has joined, loaded page by page and opened in a detail screen
 * on tap. onCreateView wires the list and adapter and sends the first request through onLoadMore.
 * onLoadMore builds the POST body with location, user id, an inAct flag and the page number and
 * passes it to loadData. userDoInUI parses the reply into mPageModule and mAct, switches between
 * the list and the empty or failure panel, and enables pull-to-load only while the reply reports a
 * next page, which brings later pages in through onLoadMore.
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
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.adapters.ActListAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.ActModelNew;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyActJoinedFragmentNew extends BaseListFragment implements
        XListView.IXListViewListener {

    private final static int ASYNC_GET_ACT_LIST = 0;

    public static final String TAG_INTENT_STORE_TYPE = "STORE_TYPE";

    @ViewInject(R.id.loadfailed)
    private LinearLayout loadfailed;
    @ViewInject(R.id.loadfailed_msg)
    private TextView loadfailed_msg;

    @ViewInject(R.id.title_bar)
    private View titleBarView;
    @ViewInject(android.R.id.list)
    private XListView xListView;

    private PageModel mPageModule;

    private String userId = "";
    private RequestParams mRequestParams;

    private ActListAdapter actAdapter;
    private List<ActModelNew> mAct = new ArrayList<ActModelNew>();

    private Boolean isClear = false;
    /**
     * Only the first request passes true as the dialog flag; the first successful parse sets it to
     * false for later pages.
     */
    private boolean isShowDialog = true;
    /**
     * Read once at construction; a null coordinate is left out of the request body.
     */
    private String lng = MiMiApplication.getInstance().getLocalLng();
    private String lat = MiMiApplication.getInstance().getLocalLat();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View onCreateView = inflater.inflate(R.layout.common_list, null);
        ViewUtils.inject(this, onCreateView);
        titleBarView.setVisibility(View.GONE);
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        actAdapter = new ActListAdapter(super.getActivity(), mAct);
        this.setListAdapter(actAdapter);
        // userId must be set before onLoadMore below, because getRequestParams puts it in the
        // body.
        userId = MiMiApplication.getInstance().getUser_2().getUserId();
        // Loading starts here, when the view is created, rather than on each resume, so coming
        // back to the screen does not reload the list.
        onLoadMore();
        return onCreateView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        try {
            Intent intent = new Intent(getActivity(),
                    FragmentContainerActivity.class);
            intent.putExtra("FRAGMENT_CLASS_NAME",
                    ActDetailFragmentNew.class.getName());
            // position - 1 maps tapped row 1 to mAct.get(0); an index outside mAct throws, and the
            // catch leaves the tap without effect. The isMyJoin flag marks the detail screen as
            // opened from the joined list.
            intent.putExtra("id", mAct.get(position - 1).getActId());
            intent.putExtra("isMyJoin", "true");
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask task,
            CommonRespInfo commonResp) {
        if (async_tag == ASYNC_GET_ACT_LIST) {
            // A false result goes to the else branch, which shows the failure panel only when no
            // rows have been loaded yet.
            if (commonHandleHttpError(task, commonResp)) {// 先判断网络
                try {
                    mPageModule = JSON.parseObject(commonResp.data,
                            PageModel.class);
                    List<ActModelNew> temp = JSON.parseArray(
                            mPageModule.getList(), ActModelNew.class);
                    isShowDialog = false;
                    // Nothing in this class sets isClear to true, so each successful reply is
                    // appended. For example, pages of 10 and then 5 rows leave mAct at 15.
                    if (isClear) {
                        mAct.clear();
                        isClear = false;
                    }
                    mAct.addAll(temp);
                    actAdapter.notifyDataSetChanged();
                    // An empty merged list shows the no-data text in the panel; otherwise the list
                    // is shown and the panel hidden.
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
                    if (mPageModule.hasNextPage()) {// 是否还有下一页
                        // 显示加载
                        xListView.setPullLoadEnable(true);
                    } else {
                        xListView.setPullLoadEnable(false);
                    }
                } catch (Exception e) {
                    // A parse failure shows the failure text only when mAct is empty, so pages
                    // already shown stay visible after a failed later page.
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
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Hidden before each request; userDoInUI shows it again when the result is empty or fails.
        loadfailed.setVisibility(View.GONE);
        mRequestParams = getRequestParams();
        loadData(ASYNC_GET_ACT_LIST, HttpRequest.HttpMethod.POST,
                "http://api.example/mobile/act/actList", mRequestParams, isShowDialog, true);
    }

    private RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        if (lng != null) {
            params.addBodyParameter("lng", lng);
        }
        if (lat != null) {
            params.addBodyParameter("lat", lat);
        }
        params.addBodyParameter("userId", userId);
        // Sent as "1" on every request; the user id, location and page are built the same way as
        // in the created-activity list.
        params.addBodyParameter("inAct", "1");
        // For example, with mPageModule null the body carries "1"; after a reply whose
        // getNextPage() is 2, the next pull-to-load sends "2".
        params.addBodyParameter("page", mPageModule == null ? "1" : ""
                + mPageModule.getNextPage());
        return params;
    }

}
