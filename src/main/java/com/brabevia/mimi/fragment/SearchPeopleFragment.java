/*
 * Searches users by keyword near the stored location, lists them through PersonsAdapter and opens
 * a person's detail screen when a row is tapped. Pressing search clears mUsers, which the adapter
 * also holds, and posts the keyword with the stored longitude and latitude. userDoInUI appends the
 * parsed users and switches between the list and the not-found view. Pull refresh and load more
 * are switched off, and their callbacks do nothing.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.adapters.PersonsAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class SearchPeopleFragment extends BaseListFragment implements
        XListView.IXListViewListener {
    /**
     * The only request tag used here; userDoInUI acts only on this one.
     */
    private static final int ASYNC_SEARCH_USER = 0;

    @ViewInject(R.id.to_search)
    private ImageView to_search;
    @ViewInject(R.id.tv_kw)
    private EditText tv_kw;
    @ViewInject(android.R.id.list)
    private XListView xListView;
    @ViewInject(R.id.not_found)
    private LinearLayout not_found;
    @ViewInject(R.id.title_bar)
    private View titleBarView;
    private TitleBarViewControllerNew titleBarViewController;

    private BaseAdapter mAdapter;
    /**
     * Taken once when the fragment is created; the search reads the current location from it each
     * time.
     */
    private MiMiApplication mMiMiApplication = MiMiApplication.getInstance();
    /**
     * This list object is handed to PersonsAdapter; the fragment clears and fills it and then
     * calls notifyDataSetChanged.
     */
    private List<UserModel> mUsers = new ArrayList<UserModel>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_people_fragment, null);
        ViewUtils.inject(this, view);
        initTitleBar();
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        // Image loading is paused while the list is flung but not during ordinary scrolling.
        xListView.setOnScrollListener(new PauseOnScrollListener(MiMiApplication.getGlobalBitmapUtils(),false,true));
        mAdapter = new PersonsAdapter(getActivity(), mUsers);
        xListView.setAdapter(mAdapter);

        to_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Old results are cleared and the not-found view hidden before the request, so
                // nothing stale shows while it loads.
                mUsers.clear();
                mAdapter.notifyDataSetChanged();
                xListView.setVisibility(View.VISIBLE);
                not_found.setVisibility(View.GONE);

                Editable kw = tv_kw.getText();

                // Whitespace-only input is rejected, but the untrimmed text is what gets sent as
                // kw.
                if (kw != null && !"".equals(kw.toString().trim())) {
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("kw", kw.toString());
                    params.addBodyParameter("lng",mMiMiApplication.getLocalLng());
                    params.addBodyParameter("lat",mMiMiApplication.getLocalLat());
                    loadData(ASYNC_SEARCH_USER, HttpRequest.HttpMethod.POST,"http://api.service.example/mobile/search/user", params, true, true);
                } else {
                    showToast("搜索关键字不能为空！");
                }
            }
        });

        return view;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    // ListView 点击事件
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = FragmentContainerActivity
                .getFragmentContainerActivityIntent(getActivity(),
                        PersonDetailFragment.class);
        // Click positions run one ahead of the data, so tapped position 1 reads mUsers index 0.
        intent.putExtra("friendId", mUsers.get(position - 1).getId());
        startActivity(intent);
    }

    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
                           CommonRespInfo commonRespInfo) {
        if (async_tag == ASYNC_SEARCH_USER) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                try {
                    // A reply that fails to parse falls into the catch below, which shows the
                    // server's respMsg.
                    List<UserModel> list = JSON.parseArray(commonRespInfo.data,UserModel.class);
                    mUsers.addAll(list);
                    // An empty result hides the list and shows the not-found view in its place.
                    if (mUsers == null || mUsers.size() == 0) {
                        xListView.setVisibility(View.GONE);
                        not_found.setVisibility(View.VISIBLE);
                    } else {
                        xListView.setVisibility(View.VISIBLE);
                        mAdapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    showToast(commonRespInfo.respMsg);
                }
            }
        }

    }

    /**
     * Shows the back button, which finishes the activity, and sets the title text.
     */
    public void initTitleBar() {
        titleBarViewController = new TitleBarViewControllerNew(titleBarView);
        titleBarViewController.back.setVisibility(View.VISIBLE);
        titleBarViewController.back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        titleBarViewController.title.setVisibility(View.VISIBLE);
        titleBarViewController.title.setText("添加好友");

    }
}
