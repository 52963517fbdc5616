/*
 * Shows a paged list of stores of one type for the user's current city, with an area filter.
 * onCreateView reads the type from the host activity's intent and the city and coordinates from
 * MiMiApplication, builds the title bar and the area popup, then calls onLoadMore for page one.
 * onLoadMore builds POST parameters from the shared filter fields and mPageModule, and userDoInUI
 * parses the reply into mListStores, advances mPageModule and turns pull-to-load on or off.
 * Choosing an area resets the paging state and sets isClear, so the next reply replaces the list
 * instead of appending to it. Tapping a row opens a detail screen chosen by store type.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.brabevia.mimi.adapters.StoreAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.AreaModel;
import com.brabevia.mimi.model.CityModel;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.StoreModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class StoreListFragmentNew extends BaseListFragment implements
        View.OnClickListener, XListView.IXListViewListener {
    /**
     * Tag passed to loadData and checked in userDoInUI to route the store-list reply.
     */
    private static final int ASYNC_GET_STORE_LIST = 0x0000;

    /**
     * Store type codes compared with the intent extra to pick the title text and the detail
     * screen; the extra itself is what gets sent as storeType.
     */
    public static final String TAG_STORE_TYPE_KTV = "1";

    public static final String TAG_STORE_TYPE_NIGHT_CLUB = "2";

    public static final String TAG_STORE_TYPE_BAR = "3";

    public static final String TAG_STORE_TYPE_FOOTBATH = "4";

    public static final String TAG_STORE_TYPE_MIDNIGHTROOM = "5";

    public static final String TAG_STORE_TYPE_RESTAURENT = "6";// 24小时餐厅

    /**
     * Intent extra key that carries the store type into this screen and on to the detail screen.
     */
    public static final String TAG_INTENT_STORE_TYPE = "STORE_TYPE";


    @ViewInject(android.R.id.list)
    private XListView xListView;

    @ViewInject(R.id.loadfailed)
    private LinearLayout loadfailed;

    @ViewInject(R.id.finding_store)
    private ImageView finding_store;

    /**
     * Paging state from the last parsed reply; null makes the next request ask for page 1,
     * otherwise it asks for getNextPage().
     */
    private PageModel mPageModule;

    /**
     * Filter fields read by getRequestParams; an empty string leaves that parameter out of the
     * request.
     */
    private String storeType = "";

    private String cityId = "";

    /**
     * The area popup sets cityId and areaId together, blanking one of them, so a request filters
     * either by the whole city or by one area.
     */
    private String areaId = "";

    private String order = "";

    private String lng = "";

    private String lat = "";

    private BaseAdapter mAdapterStore;

    private CityModel mCity;

    private RequestParams mRequestParams;

    private List<StoreModel> mListStores = new ArrayList<StoreModel>();

    private MiMiApplication mMiMiApplication = MiMiApplication.getInstance();

    private BaseAdapter mCityAdapter;

    private List<AreaModel> mAreas = new ArrayList<AreaModel>();

    private TitleBarViewControllerNew titleBarViewController;

    @ViewInject(R.id.title_bar)
    private View titleBarView;

    private ListPopupWindow mCityPopupWindow;

    /**
     * Set when the filter changes; the next successful reply clears mListStores before adding,
     * then resets this flag so later pages append.
     */
    private boolean isClear = false;

    private boolean isShowDialog = true;//是否显示对话框

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_list, null);
        ViewUtils.inject(this, view);

        // mCity is dereferenced below for its id and name without a null check, so the application
        // must already hold a city.
        mCity = mMiMiApplication.getMyCity();
        mAreas = MiMiApplication.getAllAreasWithCityName(mCity);
        // Null when the extra is absent; initTitleBar compares with the constant on the left and
        // getRequestParams null-checks it, so a null type leaves the title text unset and sends no
        // storeType.
        storeType = getActivity().getIntent().getStringExtra(TAG_INTENT_STORE_TYPE);
        cityId = mCity.getId().toString();
        initTitleBar();
        initCityPopupWindow();
        // listView
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setOnScrollListener(new PauseOnScrollListener(MiMiApplication
                .getGlobalBitmapUtils(), false, true));
        // Coordinates are read once here and reused for every page request.
        lng = mMiMiApplication.getLocalLng();
        lat = mMiMiApplication.getLocalLat();

        mAdapterStore = new StoreAdapter(getActivity(),
                mListStores);
        setListAdapter(mAdapterStore);
        // First load: mPageModule is null, so this asks for page 1 with the dialog shown.
        onLoadMore();
        return view;
    }


    private void initCityPopupWindow() {
        mCityPopupWindow = new ListPopupWindow(getActivity());
        mCityPopupWindow.setAnchorView(titleBarView);
        mCityPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mCityPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        Drawable background = getResources().getDrawable(R.color.white);
        mCityPopupWindow.setBackgroundDrawable(background);
        mCityPopupWindow.setModal(true);
        mCityPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // Reset paging so the request below asks for page 1 and its result replaces the
                // current list.
                mPageModule = null;
                isClear = true;
                isShowDialog = true;
                // Row 0 stands for the whole city: it sends cityId and no areaId. Any other row
                // sends only that area's id; for example, tapping row 3 sets cityId to "" and
                // areaId to the id of mAreas.get(3). The adapter labels row 0 with the name of
                // mAreas.get(0), but that entry's id is not used.
                if (position == 0) {
                    cityId = mCity.getId() + "";
                    areaId = "";
                    titleBarViewController.area
                            .setText(mCity.getCityName());
                } else {
                    cityId = "";
                    areaId = mAreas.get(position).getId().toString();
                    titleBarViewController.area
                            .setText(mAreas.get(position).getAreaName());
                }
                // Must run after the fields above are set, because getRequestParams reads them
                // when it builds the request.
                onLoadMore();
                mCityPopupWindow.dismiss();
            }
        });
        // Each row is inflated fresh and reads mAreas by position; the click handler also indexes
        // mAreas directly, so getItem and getItemId play no part.
        mCityAdapter = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.city_item, null);
                TextView tv1 = (TextView) view.findViewById(android.R.id.text1);
                tv1.setText(mAreas.get(position).getAreaName());
                return view;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return mAreas.size();
            }
        };
        mCityPopupWindow.setAdapter(mCityAdapter);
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
        // An unknown or null type leaves the title text unchanged, but the title is still made
        // visible below.
        if (TAG_STORE_TYPE_KTV.equals(storeType)) {
            titleBarViewController.title.setText("KTV");
        } else if (TAG_STORE_TYPE_BAR.equals(storeType)) {
            titleBarViewController.title.setText("酒吧");
        } else if (TAG_STORE_TYPE_NIGHT_CLUB.equals(storeType)) {
            titleBarViewController.title.setText("商务KTV");
        } else if (TAG_STORE_TYPE_FOOTBATH.equals(storeType)) {
            titleBarViewController.title.setText("足浴洗浴");
        } else if (TAG_STORE_TYPE_MIDNIGHTROOM.equals(storeType)) {
            titleBarViewController.title.setText("午夜房");
        } else if (TAG_STORE_TYPE_RESTAURENT.equals(storeType)) {
            titleBarViewController.title.setText("24小时餐厅");
        }
        titleBarViewController.title
                .setVisibility(View.VISIBLE);

        titleBarViewController.area.setText(mCity.getCityName());
        titleBarViewController.area.setVisibility(View.VISIBLE);
        titleBarViewController.area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCityPopupWindow.show();
            }
        });
    }

    @Override
    public void onRefresh() {
    }


    @Override
    public void onLoadMore() {
        loadfailed.setVisibility(View.GONE);
        mRequestParams = getRequestParams();
        loadData(ASYNC_GET_STORE_LIST, HttpRequest.HttpMethod.POST, "http://api.example/mobile/store/storeList", mRequestParams, isShowDialog, true);
    }

    private RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        // storeType is null-checked because it comes straight from the intent extra.
        if (storeType != null && !"".equals(storeType)) {
            params.addBodyParameter("storeType", storeType);
        }
        if (!"".equals(areaId)) {
            params.addBodyParameter("areaId", areaId);
        }

        if (!"".equals(cityId)) {
            params.addBodyParameter("cityId", cityId);
        }

        if (!"".equals(order)) {
            params.addBodyParameter("order", order);
        }

        if (!"".equals(lng)) {
            params.addBodyParameter("lng", lng);
        }

        if (!"".equals(lat)) {
            params.addBodyParameter("lat", lat);
        }
        // Example: after a reply whose getNextPage() is 3, this sends page "3"; after an area
        // change mPageModule is null and it sends "1".
        params.addBodyParameter("page", mPageModule == null ? "1"
                : mPageModule.getNextPage() + "");
        return params;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        try {
            Intent intent = new Intent(getActivity(),
                    FragmentContainerActivity.class);
            if (TAG_STORE_TYPE_KTV.equals(storeType)) {
                intent.putExtra(
                        "FRAGMENT_CLASS_NAME",
                        KTVDetailFragment.class.getName());
                Log.i("tag", "进入KTV详情页");
            } else if (TAG_STORE_TYPE_BAR.equals(storeType)) {
                intent.putExtra(
                        "FRAGMENT_CLASS_NAME",
                        BarDetailFragment.class.getName());
                Log.i("tag", "进入酒吧详情页");
            } else if (TAG_STORE_TYPE_NIGHT_CLUB.equals(storeType)) {
                intent.putExtra(
                        "FRAGMENT_CLASS_NAME",
                        NightClubDetailFragment.class.getName());
                Log.i("tag", "进入商务KTV详情页");

            } else {
                intent.putExtra("FRAGMENT_CLASS_NAME", StoreDetailFragmentNew.class.getName());
            }
            intent.putExtra(TAG_INTENT_STORE_TYPE, storeType);
            // The store index is position minus one, so list row 1 maps to mListStores entry 0.
            // Any exception here, such as an index outside the list, is caught below and no screen
            // opens.
            intent.putExtra("id", mListStores.get(position - 1).getId());
            intent.putExtra("lng", mListStores.get(position - 1).getLng());
            intent.putExtra("lat", mListStores.get(position - 1).getLat());

            startActivity(intent);
        } catch (Exception e) {
        }

    }

    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
                           CommonRespInfo commonRespInfo) {
        if (async_tag == ASYNC_GET_STORE_LIST) {
            // The body is parsed only when commonHandleHttpError returns true; otherwise the list
            // is hidden and the failure views are shown.
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                try {
                    // Replacing mPageModule here is what advances the page number for the next
                    // onLoadMore.
                    mPageModule = JSON.parseObject(commonRespInfo.data,
                            PageModel.class);
                    List<StoreModel> list = JSON.parseArray(
                            mPageModule.getList(), StoreModel.class);
                    // Later pages load without the dialog until an area change turns it back on.
                    isShowDialog = false;
                    if (isClear) {
                        mListStores.clear();
                        isClear = false;
                    }
                    mListStores.addAll(list);
                    mAdapterStore.notifyDataSetChanged();
                    // An empty combined list, whether on the first page or after a filter change,
                    // swaps the list for the empty/failure views.
                    if (mListStores.size() == 0) {
                        xListView.setVisibility(View.GONE);
                        loadfailed.setVisibility(View.VISIBLE);
                        finding_store.setVisibility(View.VISIBLE);
                    } else {
                        xListView.setVisibility(View.VISIBLE);
                        loadfailed.setVisibility(View.GONE);
                        finding_store.setVisibility(View.GONE);
                    }
                    // Pull-to-load is on only while the server reports another page, so onLoadMore
                    // is not triggered past the last page.
                    if (mPageModule.hasNextPage()) {
                        xListView.setPullLoadEnable(true);
                    } else {
                        xListView.setPullLoadEnable(false);
                    }
                } catch (Exception e) {
                    // A JSON parse failure shows the same views as a request error.
                    xListView.setVisibility(View.GONE);
                    loadfailed.setVisibility(View.VISIBLE);
                    finding_store.setVisibility(View.VISIBLE);
                }
            }else{
                xListView.setVisibility(View.GONE);
                loadfailed.setVisibility(View.VISIBLE);
                finding_store.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }
}
