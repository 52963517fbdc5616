/*
 * Shows a paged list of products fetched by POST, filtered by city, area, store type, keyword and
 * one sort column, and opens a detail screen when a row is tapped. Every filter change takes one
 * path: set mPageModule to null, set isClear and isShowDialog, then call onLoadMore, which
 * rebuilds the request from the current fields and starts the load. userDoInUI receives the reply,
 * replaces or appends rows depending on isClear, switches between the list and the empty or
 * failure view, and enables pull-to-load only while the server reports another page. The area
 * popup, store-type popup, sort headers and search box all write into the shared fields that
 * getRequestParams reads.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.adapters.FreeDeliveryAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.AreaModel;
import com.brabevia.mimi.model.CityModel;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.ProductDetailModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.ui.IntentFrom;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the headers, the search button and the popup entries, as the
 * XListView load listener, and as the touch listener on the list, so all three routes change the
 * same fields.
 */
public class FreeDeliveryListFragmentNew extends BaseListFragment implements View.OnClickListener, XListView.IXListViewListener, View.OnTouchListener {

    public static final String TAG_INTENT_STORE_TYPE = "STORE_TYPE";

    /**
     * Tag passed to loadData and matched in userDoInUI; it is the only tag this fragment handles.
     */
    private static final int ASYNC_GET_FREE_DELIVERY_LIST = 0;

    /**
     * Rebuilt from scratch on every load by getRequestParams, so no parameter carries over from an
     * earlier request.
     */
    private RequestParams mRequestParams;
    /**
     * Last page the server returned. While it is null the next request asks for page 1; otherwise
     * its getNextPage value is sent.
     */
    private PageModel mPageModule;

    /**
     * Store-type code chosen in the popup, sent as st only when non-empty; each popup entry sets
     * its own fixed code.
     */
    private String storeType = "";
    private String cityId = "";
    /**
     * An empty areaId means the whole city. Area position 0 resets it, and any other position sets
     * the chosen area's id.
     */
    private String areaId = "";
    private String order = "";


    private View popupView;
    private PopupWindow mPopupWindowStoreType;

    @ViewInject(android.R.id.list)
    private XListView xListView;

    @ViewInject(R.id.loadfailed)
    private LinearLayout loadfailed;
    @ViewInject(R.id.loadfailed_msg)
    private TextView loadfailed_msg;
    
    @ViewInject(R.id.title_bar)
    private View titleBarView;

    /**
     * Backing list shared with FreeDeliveryAdapter. It is changed in place and followed by
     * notifyDataSetChanged so the adapter sees the change.
     */
    private List<ProductDetailModel> mFreeDeliverys = new ArrayList<>();
    private BaseAdapter mAdapterFreeDelivery;

    private TitleBarViewControllerNew titleBarViewController;
    private MiMiApplication mMiMiApplication = MiMiApplication.getInstance();
    private CityModel mCity;
    /**
     * Areas of the current city. The area popup shows every entry, but the click handler treats
     * position 0 as the whole-city choice rather than as an area id.
     */
    private List<AreaModel> mAreas = new ArrayList<AreaModel>();
    private ListPopupWindow mCityPopupWindow;
    private BaseAdapter mCityAdapter;
    /**
     * Entry type read from the launching intent, with null turned into empty so the equals calls
     * never fail. It decides which title-bar controls appear and whether hot=1 is sent.
     */
    private String fromType = "";
    /**
     * When true, the next successful reply replaces the rows instead of appending to them. It
     * stays true after a failed load, so the next success still clears.
     */
    private Boolean isClear = false;

    /**
     * Passed to loadData on each request. It is true for the first load and after each filter
     * reset, and set to false after a successful reply, so later page loads pass false.
     */
    private boolean isShowDialog = true;

    @ViewInject(R.id.lay_distance)
    private LinearLayout lay_distance;
    @ViewInject(R.id.lay_price)
    private LinearLayout lay_price;
    @ViewInject(R.id.lay_seller)
    private LinearLayout lay_seller;
    @ViewInject(R.id.list_distance)
    private TextView txt_distance;
    @ViewInject(R.id.list_price)
    private TextView txt_price;
    @ViewInject(R.id.list_seller)
    private TextView txt_seller;

    @ViewInject(R.id.list_edt_search)
    private EditText edt_search;
    @ViewInject(R.id.list_btn_search)
    private Button btn_search;
    @ViewInject(R.id.list_search)
    private TextView txt_search;
    @ViewInject(R.id.list_searchpic)
    private LinearLayout lay_search;
    @ViewInject(R.id.list_searchlay)
    private LinearLayout lay_order;

    /**
     * Toggle state for each sort header: false makes the next tap on price or distance sort DESC,
     * and true makes it sort ASC. sellerType starts true and is reset to true, so the first seller
     * tap sorts ASC.
     */
    private boolean priceType = false;
    private boolean distanceType = false;
    private boolean sellerType = true;
    /**
     * The sort the headers chose ("op", "od" or "oc" with DESC or ASC), sent with every page of the
     * query; an empty name sends none.
     */
    private String sortName = "";
    private String sortOrder = "";

    //组合控件
    @ViewInject(R.id.store_type_all)
    private TextView store_type_all;
    @ViewInject(R.id.store_type_ktv)
    private TextView store_type_ktv;
    @ViewInject(R.id.store_type_night_club)
    private TextView store_type_night_club;
    @ViewInject(R.id.store_type_bar)
    private TextView store_type_bar;
    @ViewInject(R.id.store_type_footbath)
    private TextView store_type_footbath;
    @ViewInject(R.id.store_type_midnightroom)
    private TextView store_type_midnightroom;
    @ViewInject(R.id.store_type_restaurent)
    private TextView store_type_restaurent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts are injected into this fragment, so the store-type fields are bound from
        // popupView and the rest from the list layout. The popup injection must come before
        // initPopupWindowListener.
        View view = inflater.inflate(R.layout.common_list, null);
        ViewUtils.inject(this, view);
        popupView = inflater.inflate(R.layout.popup_store_type, null);
        ViewUtils.inject(this, popupView);

        initOrderLay();

        // The city and its areas are read once here. initTitleBar and initCityPopupWindow use
        // mCity, so these lines must run before them.
        mCity = mMiMiApplication.getMyCity();
        mAreas = MiMiApplication.getAllAreasWithCityName(mCity);

        fromType = getActivity().getIntent().getStringExtra(IntentFrom.FROM_TYPE);
        if (fromType == null) {
            fromType = "";
        }
        cityId = mCity.getId().toString();
        initTitleBar();
        initPopupWindowStoreType(popupView);
        initPopupWindowListener();
        initCityPopupWindow();
        // Pull-to-load stays off until a reply reports a next page.
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setOnTouchListener(this);
        mAdapterFreeDelivery = new FreeDeliveryAdapter(getActivity(), mFreeDeliverys);
        setListAdapter(mAdapterFreeDelivery);

        if (!fromType.equals(IntentFrom.LIST_FROM_STORE) && !fromType.equals(IntentFrom.LIST_FROM_NEARBY)) {
            cityId = mCity.getId().toString();
        }

        // mPageModule is still null here, so this first call asks for page 1 with the dialog flag
        // on.
        onLoadMore();

        return view;
    }

    private void initOrderLay() {
        lay_order.setVisibility(View.VISIBLE);
        lay_price.setOnClickListener(this);
        lay_distance.setOnClickListener(this);
        lay_seller.setOnClickListener(this);
        lay_search.setOnClickListener(this);
        btn_search.setOnClickListener(this);

    }

    public void initPopupWindowListener() {
        store_type_all.setOnClickListener(this);
        store_type_ktv.setOnClickListener(this);
        store_type_night_club.setOnClickListener(this);
        store_type_bar.setOnClickListener(this);
        store_type_footbath.setOnClickListener(this);
        store_type_midnightroom.setOnClickListener(this);
        store_type_restaurent.setOnClickListener(this);
    }

    public void initPopupWindowStoreType(View popupView) {
        // 创建PopupWindow对象
        mPopupWindowStoreType = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        mPopupWindowStoreType.setTouchable(true);
        mPopupWindowStoreType.setOutsideTouchable(false);
        // 设置背景后点击外部或返回键可关闭弹窗
        mPopupWindowStoreType.setBackgroundDrawable(new BitmapDrawable());
    }

    private void initCityPopupWindow() {
        mCityPopupWindow = new ListPopupWindow(getActivity());
        // A modal list, full width and height, anchored under the title bar.
        mCityPopupWindow.setAnchorView(titleBarView);
        mCityPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mCityPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        Drawable backgroundDrawable = getResources().getDrawable(R.color.white);
        mCityPopupWindow.setBackgroundDrawable(backgroundDrawable);
        mCityPopupWindow.setModal(true);
        mCityPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing an area resets paging and marks the rows for clearing, like every other
                // filter change. Position 0 clears areaId and shows the city name; position 3, for
                // example, sends the id of mAreas.get(3) and shows its name.
                mPageModule = null;
                isClear = true;
                isShowDialog = true;
                if (position == 0) {
                    areaId = "";
                    titleBarViewController.area.setText(mCity.getCityName());
                } else {
                    areaId = mAreas.get(position).getId().toString();
                    titleBarViewController.area.setText(mAreas.get(position).getAreaName());
                }
                onLoadMore();
                mCityPopupWindow.dismiss();
            }
        });
        mCityAdapter = new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflates a fresh row for every position without reusing convertView. Each row
                // shows the name from mAreas.get(position), row 0 included.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.city_item, null);
                TextView tv1 = (TextView) convertView.findViewById(android.R.id.text1);
                tv1.setText(mAreas.get(position).getAreaName());
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                // getItem and getItemId return fixed values; the click listener indexes mAreas by
                // position directly instead.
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
        titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
        titleBarViewController.back.setVisibility(View.VISIBLE);
        titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        titleBarViewController.title.setText("热销" );
        titleBarViewController.title.setVisibility(View.VISIBLE);

        titleBarViewController.area.setText(mCity.getCityName());
        titleBarViewController.area.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCityPopupWindow.show();
            }
        });

        // The store and nearby branches leave the bar as built above. Only entry from the index
        // shows the area label and the store-type button.
        if (fromType != null && fromType.equals(IntentFrom.LIST_FROM_STORE)) {
        } else if (fromType != null && fromType.equals(IntentFrom.LIST_FROM_NEARBY)) {
        } else if (fromType != null && fromType.equals(IntentFrom.LIST_FROM_INDEX)) {
            titleBarViewController.area.setVisibility(View.VISIBLE);
            titleBarViewController.popup_btn1.setVisibility(View.VISIBLE);
            titleBarViewController.popup_btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An x offset of screen width minus the popup view's width pushes the popup
                    // toward the right edge; that width comes from popupView's last layout.
                    mPopupWindowStoreType.showAsDropDown(titleBarView, mMiMiApplication.getScreenWidth() - popupView.getWidth(), 0);
                }
            });
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        try {
            // The row position is shifted down by one before indexing the list, so position 1
            // opens item 0. Any exception, such as an out-of-range index, is swallowed and the tap
            // does nothing.
            Intent mIntent = new Intent(getActivity(), FragmentContainerActivity.class);
            mIntent.putExtra("FRAGMENT_CLASS_NAME", FreeDeliveryDetailFragmentNew.class.getName());
            mIntent.putExtra("id", mFreeDeliverys.get(position - 1).getId());
            startActivity(mIntent);
        } catch (Exception e) {
        }
    }

    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
        switch (async_tag) {
            case ASYNC_GET_FREE_DELIVERY_LIST:
                // A true result from commonHandleHttpError counts as success; the else branch
                // handles failed requests.
                if (commonHandleHttpError(httpTask, commonRespInfo)) {
                    try {
                        // mPageModule is replaced by the reply before its list is parsed, so
                        // getRequestParams next asks for this reply's getNextPage.
                        mPageModule = JSON.parseObject(commonRespInfo.data, PageModel.class);
                        List<ProductDetailModel> list = JSON.parseArray(mPageModule.getList(), ProductDetailModel.class);
                        isShowDialog = false;
                        // isClear is used up here: after a filter reset the old rows are dropped
                        // once, and later pages append.
                        if (isClear) {
                            mFreeDeliverys.clear();
                            isClear = false;
                        }
                        mFreeDeliverys.addAll(list);
                        mAdapterFreeDelivery.notifyDataSetChanged();
                        // If the list is still empty after adding, the no-data message shows;
                        // otherwise the list shows and the message is hidden.
                        if (mFreeDeliverys.size() == 0) {
                            xListView.setVisibility(View.GONE);
                            loadfailed.setVisibility(View.VISIBLE);
                            loadfailed_msg.setText(R.string.no_data);
                            loadfailed_msg.setVisibility(View.VISIBLE);
                        } else {
                            xListView.setVisibility(View.VISIBLE);
                            loadfailed.setVisibility(View.GONE);
                            loadfailed_msg.setVisibility(View.GONE);
                        }
                        // Pull-to-load follows the server: while hasNextPage is true the user can
                        // pull for the next page, and otherwise loading stops.
                        if (mPageModule.hasNextPage()) {
                            xListView.setPullLoadEnable(true);
                        } else {
                            xListView.setPullLoadEnable(false);
                        }
                    } catch (Exception e) {
                        // On a parse failure the rows already on screen stay, and the failure
                        // message shows only when the list is empty.
                        if (mFreeDeliverys.size() == 0) {
                            xListView.setVisibility(View.GONE);
                            loadfailed.setVisibility(View.VISIBLE);
                            loadfailed_msg.setText(R.string.loadfailed);
                            loadfailed_msg.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    if (mFreeDeliverys.size() == 0) {
                        xListView.setVisibility(View.GONE);
                        loadfailed.setVisibility(View.VISIBLE);
                        loadfailed_msg.setText(R.string.loadfailed);
                        loadfailed_msg.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The failure view is hidden before each request so an old message does not cover the new
        // results.
        loadfailed.setVisibility(View.GONE);
        getRequestParams();
        loadData(ASYNC_GET_FREE_DELIVERY_LIST, HttpRequest.HttpMethod.POST, "http://demo.shop.example/mobile/product/index", mRequestParams, isShowDialog, true);
    }
    
    private void getRequestParams() {
        // The body is built in a fixed way: st only if a store type is set, hot=1 only from the
        // index, areaId, cityId and order always (empty strings included), the sort pair only if a
        // header set sortName, kw only while lay_search is visible, and page last.
        mRequestParams = new RequestParams();
        if (storeType != null && !"".equals(storeType)) {
            mRequestParams.addBodyParameter("st", storeType);
        }
        if (fromType.equals(IntentFrom.LIST_FROM_INDEX)) {
            mRequestParams.addBodyParameter("hot", "1");
        }
        mRequestParams.addBodyParameter("areaId", areaId);
        mRequestParams.addBodyParameter("cityId", cityId);
        mRequestParams.addBodyParameter("order", order);
        if (!sortName.equals("")) {
            // The sort goes out under its own parameter name; for example, op=DESC after the first
            // price tap.
            mRequestParams.addBodyParameter(sortName, sortOrder);
        }
        if(lay_search.getVisibility() == View.VISIBLE){
            mRequestParams.addBodyParameter("kw", edt_search.getText().toString());
        }
        // The page is 1 after any reset that sets mPageModule to null, and otherwise the number
        // the last reply gave as its next page.
        mRequestParams.addBodyParameter("page", mPageModule==null?"1":(""+mPageModule.getNextPage()));
    }
    
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.lay_price:
                changOrderImg(0);
                break;
            case R.id.lay_distance:
                changOrderImg(1);
                break;
            case R.id.lay_seller:
                changOrderImg(2);
                break;
            case R.id.list_searchpic:
                changOrderImg(3);
                break;
            case R.id.list_btn_search:
                // An empty keyword shows a toast and returns without changing paging or rows.
                if (TextUtils.isEmpty(edt_search.getText().toString())) {
                    showToast("请输入搜索内容");
                    return;
                }
                
                mPageModule = null;
                isClear = true;
                isShowDialog = true;
                onLoadMore();
                break;
            case R.id.store_type_all:
                // Each store-type entry sets its code, and popupLoadMore then closes the popup and
                // reloads from page 1.
                storeType = "all";
                popupLoadMore();
                break;
            case R.id.store_type_ktv:
                storeType = "1";
                popupLoadMore();
                break;
            case R.id.store_type_night_club:
                storeType = "2";
                popupLoadMore();
                break;
            case R.id.store_type_bar:
                storeType = "3";
                popupLoadMore();
                break;
            case R.id.store_type_footbath:
                storeType = "4";
                popupLoadMore();
                break;
            case R.id.store_type_midnightroom:
                storeType = "5";
                popupLoadMore();
                break;
            case R.id.store_type_restaurent:
                storeType = "6";
                popupLoadMore();
                break;
            default:
                // Any other id clears the store-type filter without reloading, so the next load
                // leaves out st.
                storeType = "";
        }
    }

    private void changOrderImg(int type) {

        // Every header tap starts a fresh query: the sort is cleared, paging is reset, the rows
        // are marked for replacement and the keyword is emptied before the chosen case sets the
        // new sort.
        sortName = "";
        mPageModule = null;
        isClear = true;
        edt_search.setText("");
        isShowDialog = true;

        switch (type) {
            case 0: {
                // Price toggles between DESC with an up arrow and ASC with a down arrow: the first
                // tap gives DESC, the second ASC, and the third DESC again.
                if (!priceType) {
                    sortName = "op";
                    sortOrder = "DESC";
                    Drawable drawable = getResources().getDrawable(R.drawable.arrow_up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    txt_price.setCompoundDrawables(null, null, drawable, null);
                } else {
                    sortName = "op";
                    sortOrder = "ASC";
                    Drawable drawable = getResources().getDrawable(R.drawable.arrow_down);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    txt_price.setCompoundDrawables(null, null, drawable, null);
                }
                priceType = !priceType;
                txt_price.setTextColor(getActivity().getResources().getColor(R.color.btn_yellow));
                txt_distance.setTextColor(getActivity().getResources().getColor(R.color.gray));
                txt_seller.setTextColor(getActivity().getResources().getColor(R.color.gray));
                txt_search.setTextColor(getActivity().getResources().getColor(R.color.gray));
                txt_distance.setCompoundDrawables(null, null, null, null);
                txt_seller.setCompoundDrawables(null, null, null, null);

                Drawable drawable = getResources().getDrawable(R.drawable.search_gray);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txt_search.setCompoundDrawables(drawable, null, null, null);
                // The other headers are reset so that going back to one of them starts from its
                // first-tap direction.
                distanceType = false;
                sellerType = true;
                edt_search.setVisibility(View.GONE);
                btn_search.setVisibility(View.GONE);
                onLoadMore();
                break;
            }
            case 1: {
                if (!distanceType) {
                    sortName = "od";
                    sortOrder = "DESC";
                    Drawable drawable = getResources().getDrawable(R.drawable.arrow_up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    txt_distance.setCompoundDrawables(null, null, drawable, null);
                } else {
                    sortName = "od";
                    sortOrder = "ASC";
                    Drawable drawable = getResources().getDrawable(R.drawable.arrow_down);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    txt_distance.setCompoundDrawables(null, null, drawable, null);
                }
                distanceType = !distanceType;
                txt_distance.setTextColor(getActivity().getResources().getColor(R.color.btn_yellow));
                txt_price.setTextColor(getActivity().getResources().getColor(R.color.gray));
                txt_seller.setTextColor(getActivity().getResources().getColor(R.color.gray));
                txt_search.setTextColor(getActivity().getResources().getColor(R.color.gray));
                txt_price.setCompoundDrawables(null, null, null, null);
                txt_seller.setCompoundDrawables(null, null, null, null);

                Drawable drawable = getResources().getDrawable(R.drawable.search_gray);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txt_search.setCompoundDrawables(drawable, null, null, null);

                priceType = false;
                sellerType = true;
                edt_search.setVisibility(View.GONE);
                btn_search.setVisibility(View.GONE);
                onLoadMore();
                break;
            }
            case 2: {
                // Because sellerType starts true, the first tap on the seller header sorts ASC
                // with a down arrow, the reverse of price and distance.
                if (!sellerType) {
                    sortName = "oc";
                    sortOrder = "DESC";
                    Drawable drawable = getResources().getDrawable(R.drawable.arrow_up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    txt_seller.setCompoundDrawables(null, null, drawable, null);
                } else {
                    sortName = "oc";
                    sortOrder = "ASC";
                    Drawable drawable = getResources().getDrawable(R.drawable.arrow_down);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    txt_seller.setCompoundDrawables(null, null, drawable, null);
                }
                sellerType = !sellerType;
                txt_distance.setTextColor(getActivity().getResources().getColor(R.color.gray));
                txt_price.setTextColor(getActivity().getResources().getColor(R.color.gray));
                txt_seller.setTextColor(getActivity().getResources().getColor(R.color.btn_yellow));
                txt_search.setTextColor(getActivity().getResources().getColor(R.color.gray));
                txt_price.setCompoundDrawables(null, null, null, null);
                txt_distance.setCompoundDrawables(null, null, null, null);

                Drawable drawable = getResources().getDrawable(R.drawable.search_gray);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txt_search.setCompoundDrawables(drawable, null, null, null);

                priceType = false;
                distanceType = false;
                edt_search.setVisibility(View.GONE);
                btn_search.setVisibility(View.GONE);
                onLoadMore();
                break;
            }
            // The search tab only shows the keyword box and does not reload. Since sortName was
            // cleared and paging reset above, the load started by the search button asks for page
            // 1 with no sort and replaces the rows.
            case 3: {
                txt_distance.setTextColor(getActivity().getResources().getColor(R.color.gray));
                txt_price.setTextColor(getActivity().getResources().getColor(R.color.gray));
                txt_seller.setTextColor(getActivity().getResources().getColor(R.color.gray));
                txt_search.setTextColor(getActivity().getResources().getColor(R.color.btn_yellow));
                txt_seller.setCompoundDrawables(null, null, null, null);
                txt_price.setCompoundDrawables(null, null, null, null);
                txt_distance.setCompoundDrawables(null, null, null, null);

                Drawable drawable = getResources().getDrawable(R.drawable.search_yellow);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txt_search.setCompoundDrawables(drawable, null, null, null);

                priceType = false;
                distanceType = false;
                sellerType = true;
                edt_search.setVisibility(View.VISIBLE);
                btn_search.setVisibility(View.VISIBLE);
                break;
            }
            default:
        }

    }

    public void popupLoadMore() {
        // This is the same reset as the area and search paths. The popup is dismissed before
        // loading, so it closes whatever the reply turns out to be.
        mPageModule = null;
        isClear = true;
        isShowDialog = true;
        mPopupWindowStoreType.dismiss();
        onLoadMore();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the list hides the keyword box and turns the search tab grey, but the typed
        // text is kept. Returning false lets the list still handle the touch for scrolling and
        // clicks.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            btn_search.setVisibility(View.GONE);
            edt_search.setVisibility(View.GONE);
            txt_search.setTextColor(getActivity().getResources().getColor(R.color.gray));
            Drawable drawable = getResources().getDrawable(R.drawable.search_gray);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            txt_search.setCompoundDrawables(drawable, null, null, null);
        }
        return false;
    };
}
