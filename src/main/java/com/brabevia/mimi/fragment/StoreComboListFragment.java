/*
 * Lists one store's combos page by page and opens the combo detail screen for a tapped row.
 * onCreateView reads storeId and tel from the launching intent and labels call_store with tel, so
 * tapping it dials that number. It then triggers the first onLoadMore, which posts storeId and a
 * page number. userDoInUI appends the parsed ComboModel items, shows store_no_data_wrap instead of
 * the list when there is nothing to show or a load fails, and enables pull-to-load only while more
 * pages remain.
 */
package com.brabevia.mimi.fragment;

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
import com.brabevia.mimi.adapters.ComboAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.ComboModel;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.CustomUtils;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺套餐列表
 */
public class StoreComboListFragment extends BaseListFragment implements
        XListView.IXListViewListener {

    /**
     * Tag passed to loadData and matched in userDoInUI to route the combo response.
     */
    private static final int ASYNC_GET_COMBO_LIST = 0;

    @ViewInject(R.id.title_bar)
    private View titleBarView;
    private TitleBarViewControllerNew titleBarViewController;

    @ViewInject(R.id.loadfailed)
    private LinearLayout loadfailed;

    @ViewInject(R.id.store_no_data_wrap)
    private RelativeLayout store_no_data_wrap;

    /**
     * Labelled with tel; tapping it passes tel to CustomUtils.toCall.
     */
    @ViewInject(R.id.call_store)
    private Button call_store;

    @ViewInject(android.R.id.list)
    private XListView xListView;

    private BaseAdapter mAdapterCombo;

    private List<ComboModel> mCombos = new ArrayList<ComboModel>();

    /**
     * Last parsed page. While it is null the next request asks for page 1.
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
    /**
     * The click listener reads this field when the button is tapped, not when the listener is
     * created.
     */
    private String tel = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_list, null);
        ViewUtils.inject(this, view);

        initTitleBar();

        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);

        // The adapter wraps mCombos itself, so addAll followed by notifyDataSetChanged shows the
        // new rows.
        mAdapterCombo = new ComboAdapter(getActivity(), mCombos);
        setListAdapter(mAdapterCombo);

        // Both extras are read before onLoadMore, because the request body and the call button
        // depend on them.
        storeId = getActivity().getIntent().getStringExtra("storeId");
        tel = getActivity().getIntent().getStringExtra("tel");
        call_store.setText(tel);
        call_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomUtils.toCall(getActivity(), tel);
            }
        });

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

        titleBarViewController.title.setText("店铺套餐");
        titleBarViewController.title.setVisibility(View.VISIBLE);

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        try {
            Intent intent = new Intent(getActivity(), FragmentContainerActivity.class);
            intent.putExtra("FRAGMENT_CLASS_NAME", ComboDetailFragmentNew.class.getName());
            // The detail screen is chosen by class name and receives the combo id under "id".
            // position - 1 maps row 1 to mCombos[0]. An index outside mCombos throws inside the
            // try, and nothing opens.
            intent.putExtra("id", mCombos.get(position - 1).getId());
            startActivity(intent);

        } catch (Exception e) {}

    }

    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
            CommonRespInfo commonRespInfo) {
        switch (async_tag) {
            case ASYNC_GET_COMBO_LIST:
                // The body is parsed only when commonHandleHttpError returns true; otherwise the
                // else branch shows the store panel.
                if (commonHandleHttpError(httpTask, commonRespInfo)) {
                    try {
                        mPageModule = JSON.parseObject(commonRespInfo.data, PageModel.class);

                        // 返回的json中的数据
                        List<ComboModel> list = JSON.parseArray(mPageModule.getList(), ComboModel.class);

                        isShowDialog = false;

                        if (isClear) {
                            mCombos.clear();
                            isClear = false;
                        }

                        mCombos.addAll(list);
                        mAdapterCombo.notifyDataSetChanged();

                        // The check uses the accumulated list. The store panel replaces the list
                        // only when no page has returned any combo.
                        if (mCombos.size() == 0) {
                            xListView.setVisibility(View.GONE);
                            loadfailed.setVisibility(View.VISIBLE);
                            store_no_data_wrap.setVisibility(View.VISIBLE);
                        } else {
                            xListView.setVisibility(View.VISIBLE);
                            loadfailed.setVisibility(View.GONE);
                            store_no_data_wrap.setVisibility(View.GONE);
                        }

                        // Tying pull-to-load to hasNextPage stops further loads after the last
                        // page.
                        if (mPageModule.hasNextPage()) {
                            xListView.setPullLoadEnable(true);
                        } else {
                            xListView.setPullLoadEnable(false);
                        }

                    } catch (Exception e) {
                        // On a parse error the list is hidden and the store panel shown, whatever
                        // rows were already loaded.
                        xListView.setVisibility(View.GONE);
                        loadfailed.setVisibility(View.VISIBLE);
                        store_no_data_wrap.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An HTTP or response error likewise hides the list and shows the panel,
                    // regardless of how many rows are loaded.
                    xListView.setVisibility(View.GONE);
                    loadfailed.setVisibility(View.VISIBLE);
                    store_no_data_wrap.setVisibility(View.VISIBLE);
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
        // Hides the failure panel before each request; userDoInUI sets it visible again on an
        // empty result or an error.
        loadfailed.setVisibility(View.GONE);

        mRequestParams = getRequestParams();
        loadData(ASYNC_GET_COMBO_LIST,
                HttpRequest.HttpMethod.POST,
                "http://demo.mimi.example/mobile/store/comboList",
                mRequestParams,
                isShowDialog,
                true);
    }

    private RequestParams getRequestParams() {
        RequestParams requestParams = new RequestParams();
        // storeId is added only when it is non-null and non-empty. page follows the same rule as
        // elsewhere: "1" first, then the server's next page number.
        if (storeId != null && !"".equals(storeId)) {
            requestParams.addBodyParameter("storeId", storeId);// 店铺id
        }

        requestParams.addBodyParameter("page", mPageModule == null ? "1" : "" + mPageModule.getNextPage());

        return requestParams;
    }
}
