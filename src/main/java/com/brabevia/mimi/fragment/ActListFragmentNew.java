/*
 * Shows a paged list of activities that the user narrows by city or area from a list popup and by
 * type, start time, head count and pay method from a filter popup. onCreateView wires the views
 * and both popups, then requests the first page of activities and, separately, the pay types.
 * Every filter change resets mPageModule to null so getRequestParams asks for page 1, and
 * onLoadMore sends the request. userDoInUI appends or replaces rows, switches between the list and
 * the empty or failed message, and enables load-more from the page's hasNextPage. The query
 * fields, mPageModule, isClear and isShowDialog are shared by the listeners and the response
 * handler.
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.adapters.ActListAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.ActModelNew;
import com.brabevia.mimi.model.AreaModel;
import com.brabevia.mimi.model.CityModel;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.PayTypeModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * onRefresh does nothing because pull-to-refresh stays disabled, while onLoadMore is both the
 * first load and the next-page load, driven by mPageModule.
 */
public class ActListFragmentNew extends BaseListFragment implements XListView.IXListViewListener {

    // 活动filter_popwindow
    private RadioGroup rg_act_type, rg_start_time, rg_part_number, rg_pay_way;
    /**
     * Its click handler reads every radio group, rewrites the matching query fields and restarts
     * the list from page 1.
     */
    private Button btn_submit_filter;
    /**
     * Lists the entries of mAreas under the title bar, and its click handler treats row 0 as the
     * whole city rather than a single area.
     */
    private ListPopupWindow mCityPopupWindow;
    private BaseAdapter mCityAdapter;
    private PopupWindow filterPopupWindow;

    // ====================View视图================================================
    public static final String TAG_INTENT_STORE_TYPE = "STORE_TYPE";
    @ViewInject(R.id.title_bar)
    private View titleBarView;

    private TitleBarViewControllerNew titleBarViewController;
    @ViewInject(android.R.id.list)
    private XListView xListView;
    // 加载失败
    @ViewInject(R.id.loadfailed)
    private LinearLayout loadfailed;
    @ViewInject(R.id.loadfailed_msg)
    private TextView loadfailed_msg;

    //========================查询条件参数================================================
    private String actType = "";
    // 城市id
    private String cityId = "";
    // 区县id
    private String areaId = "";
    private String order = "";
    private String actRequire = "";
    private String peopleNum = "";
    private String payType ="";
    private String storeId = "";
    // 发布时间：默认全部，前段传入0或不传，1今天内，2明天内，3周末内
    private String startTime = "";

    /**
     * Read once when the fragment is constructed and sent only when not null, so a later location
     * change is not picked up by this instance.
     */
    private String lng = MiMiApplication.getInstance().getLocalLng();
    private String lat = MiMiApplication.getInstance().getLocalLat();
    private MiMiApplication mMiMiApplication = MiMiApplication.getInstance();
    private List<ActModelNew> mAct = new ArrayList<ActModelNew>();

    private CityModel mCity;
    private List<AreaModel> mAreas = new ArrayList<AreaModel>();
    // 支付方式
    private ArrayList<PayTypeModel> mPay = new ArrayList<PayTypeModel>();

    /**
     * Last page returned by the server; null means the next request asks for page 1, otherwise the
     * page number comes from its getNextPage().
     */
    private PageModel mPageModule;

    private PayTypeModel selectedPayType;

    private RequestParams mRequestParams;
    private ActListAdapter actAdapter;
    // ==============================标识===========================================
    // 标识是否清空过

    private Boolean isClear = false;
    /**
     * Tags passed to loadData and handed back to userDoInUI, which uses them to tell the
     * activity-list response from the pay-type response.
     */
    private static final int ASYNC_GET_ACT_LIST = 0;
    private static final int ASYNC_NUM_GET_ACT_PAYTYPE = 1;
    /**
     * Passed to loadData as its dialog flag; it starts true, is cleared once a list page parses,
     * and is set again when the user picks another area.
     */
    private boolean isShowDialog = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_list, null);
        // Injection must run before anything below that touches titleBarView, xListView or the
        // load-failed views, including onLoadMore.
        ViewUtils.inject(this, view);
        initFilterPopupWindow(inflater);
        // mCity must be loaded before initTitleBar, which writes its name into the area label, and
        // before cityId is derived from it.
        mCity = mMiMiApplication.getMyCity();
        //根据cityModel取出areas，用户根据此选择区域
        mAreas = MiMiApplication.getAllAreasWithCityName(mCity);
        // The first request is therefore filtered by the user's own city, with no area.
        cityId = mCity.getId().toString();
        initTitleBar();
        initCityPopupWindow();
        // Load-more stays off until a response reports that another page exists.
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        actAdapter = new ActListAdapter(getActivity(), mAct);
        setListAdapter(actAdapter);
        // mPageModule is still null here, so this requests page 1 with only the city and location
        // filters.
        onLoadMore();
        // Pay types are fetched separately and only stored in mPay by userDoInUI; the dialog flag
        // is false so no dialog shows for this call.
        loadData(ASYNC_NUM_GET_ACT_PAYTYPE, HttpRequest.HttpMethod.POST,
                "http://api.example/mobile/act/actPayType", null, false, true);
        return view;
    }

    // popupView中的xml-Button=================================>>>
    private void initFilterPopupWindow(LayoutInflater inflater) {
        View popupView = inflater.inflate(R.layout.act_filter_new, null);
        rg_act_type = (RadioGroup) popupView.findViewById(R.id.rg_act_type_new);
        rg_start_time = (RadioGroup) popupView
                .findViewById(R.id.rg_start_time);
        rg_part_number = (RadioGroup) popupView
                .findViewById(R.id.rg_part_number);
        rg_pay_way = (RadioGroup) popupView.findViewById(R.id.rg_pay_way);
        btn_submit_filter = (Button) popupView
                .findViewById(R.id.btn_submit_filter);
        // 只显示本页读取的筛选项
        popupView.findViewById(R.id.rg_act_type).setVisibility(View.GONE);
        popupView.findViewById(R.id.rg_act_require).setVisibility(View.GONE);
        // The popup fills the screen and is focusable, the last argument being true.
        filterPopupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        filterPopupWindow.setTouchable(true);
        filterPopupWindow.setOutsideTouchable(false);
        filterPopupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.color.white));
        // btn_submit_filter
        btn_submit_filter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is closed first; its radio groups keep their checked state, so the
                // values read below are still available.
                filterPopupWindow.dismiss();
                int type = rg_act_type.getCheckedRadioButtonId();
                Log.i("ID","确定被点击了=====>type"+type);
                // This switch and the pay-way switch have no default, so with no button checked
                // actType and payType keep their previous values, while peopleNum and startTime
                // fall back to "0".
                switch (type) {
                    case R.id.rb_shop:
                        actType = "0";
                        Log.i("ID","商家活动被选择===>");
                        break;
                    case R.id.rb_person:
                        actType = "1";
                        break;
                }
                int actNumber = rg_part_number.getCheckedRadioButtonId();
                switch (actNumber) {
                    // 报名人数
                    case R.id.rb_ten:
                        // Checked button to head-count value: rb_ten gives "10", rb_twenty gives
                        // "20", rb_thirty gives "30", and the null button or no choice gives "0".
                        peopleNum = "10";
                        break;
                    case R.id.rb_twenty:
                        peopleNum = "20";
                        break;
                    case R.id.rb_thirty:
                        peopleNum = "30";
                        break;
                    case R.id.rb_part_number_null:
                        peopleNum = "0";
                        break;
                    default:
                        peopleNum = "0";
                        break;
                }
                int st = rg_start_time.getCheckedRadioButtonId();
                switch (st) {
                    // 发布时间
                    case R.id.rb_start_time_null:
                        // Because of the "0" default, startTime is never empty after a submit and
                        // is always sent from then on.
                        startTime = "0";
                        break;
                    case R.id.rb_start_time_today:
                        startTime = "1";
                        break;
                    case R.id.rb_start_time_tomorrow:
                        startTime = "2";
                        break;
                    case R.id.rb_start_time_weekend:
                        startTime = "3";
                        break;
                    default:
                        startTime = "0";
                        break;
                }
                int payWay = rg_pay_way.getCheckedRadioButtonId();
                switch (payWay) {
                    case R.id.rb_nopay:
                        payType = "0";
                        break;
                    case R.id.rb_aapay:
                        payType = "1";
                        break;
                    case R.id.rb_manpay:
                        payType = "2";
                        break;
                }

                //筛选条件变更后刷新listview
                mAct.clear();
                actAdapter.notifyDataSetChanged();
                //清空分页器，从第一页重新加载
                mPageModule = null;
                onLoadMore();
            }
        });
    }

    private void initCityPopupWindow() {
        mCityPopupWindow = new ListPopupWindow(getActivity());
        mCityPopupWindow.setAnchorView(titleBarView);
        mCityPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mCityPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        Drawable backgroundDrawable = getResources().getDrawable(R.color.white);
        mCityPopupWindow.setBackgroundDrawable(backgroundDrawable);
        // Modal, so touches outside the list dismiss it instead of reaching the screen beneath.
        mCityPopupWindow.setModal(true);
        mCityPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击item刷新list的时候清空当分页器内容前页码和list
                mPageModule = null;
                //点击的时候要刷新重以第一页为开序
                isClear = true;
                isShowDialog = true;
                // Row 0 sends only cityId, for example the city's id, with areaId empty; any other
                // row sends only that area's id and clears cityId, so the two filters are never
                // sent together.
                if (position == 0) {
                    cityId = mCity.getId() + "";
                    areaId = "";
                    titleBarViewController.area.setText(mCity.getCityName());
                } else {
                    cityId = "";
                    areaId = mAreas.get(position).getId().toString();
                    titleBarViewController.area.setText(mAreas.get(position).getAreaName());
                }
                onLoadMore();
                mCityPopupWindow.dismiss();
            }
        });

        //listPopupWindow用户点击上下区的adapter
        mCityAdapter = new BaseAdapter() {
            //得到区查得的区模型
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Row text comes from mAreas at the same position, so the index shown and the
                // index the click handler reads always match.
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.city_item, null);
                TextView tv1 = (TextView) view.findViewById(android.R.id.text1);
                //position代表AreaModel数组的下标，全局定义的mareas区的保存集合()
                tv1.setText(mAreas.get(position).getAreaName());
                return view;
            }

            @Override
            public long getItemId(int position) {
                // Neither the id nor the item is used; the click handler works from the position
                // alone.
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                //长度的大小
                return mAreas.size();
            }
        };
        mCityPopupWindow.setAdapter(mCityAdapter);
    }

    /**
     * Sets up the title bar's back button, title, area label that opens the area popup, and the
     * button that opens the filter popup.
     */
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
        titleBarViewController.title.setText("热门活动");
        titleBarViewController.title.setVisibility(View.VISIBLE);
        titleBarViewController.area.setText(mCity.getCityName());
        titleBarViewController.area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCityPopupWindow.show();
            }
        });
        titleBarViewController.area.setVisibility(View.VISIBLE);
        titleBarViewController.popup_btn1.setVisibility(View.VISIBLE);
        titleBarViewController.popup_btn1
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mPay && mPay.size() != 0) {
                        }
                        // The filter popup opens anchored below the title bar.
                        filterPopupWindow.showAsDropDown(titleBarView);
                    }
                });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        try {
            Intent intent = new Intent(getActivity(),
                    FragmentContainerActivity.class);
            intent.putExtra("FRAGMENT_CLASS_NAME",
                    ActDetailFragmentNew.class.getName());
            // The list position is shifted down by one, so position 1 opens mAct.get(0); any
            // exception, such as the out-of-range index from position 0, is caught and the click
            // does nothing.
            intent.putExtra("id", mAct.get(position - 1).getActId());
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
        if (async_tag == ASYNC_GET_ACT_LIST) {
            // Response data is handled only when commonHandleHttpError returns true; otherwise the
            // else branch below runs.
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                try {
                    // The page wrapper is parsed first, and its list is then parsed a second time
                    // into ActModelNew rows.
                    mPageModule = JSON.parseObject(commonRespInfo.data, PageModel.class);
                    Log.i("ID", "通讯返回======>");
                    List<ActModelNew> list = JSON.parseArray(mPageModule
                            .getList(), ActModelNew.class);
                    isShowDialog = false;
                    // After an area change the new page replaces the old rows; in every other case
                    // it is appended, which is how load-more accumulates pages.
                    if (isClear) {
                        mAct.clear();
                        isClear = false;
                    }
                    mAct.addAll(list);
                    actAdapter.notifyDataSetChanged();
                    // An empty result after merging shows the no-data text, while a non-empty one
                    // restores the list and hides both messages.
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
                    // Load-more is turned on or off from the page just received, so after the last
                    // page a pull no longer asks for more.
                    if (mPageModule.hasNextPage()) {
                        xListView.setPullLoadEnable(true);
                    } else {
                        xListView.setPullLoadEnable(false);
                    }
                } catch (Exception e) {
                    // Any exception while parsing the page or its list ends here and, while no
                    // rows are shown, shows the load-failed message.
                    if (mAct.size() == 0) {
                        xListView.setVisibility(View.GONE);
                        loadfailed.setVisibility(View.VISIBLE);
                        loadfailed_msg.setText(R.string.loadfailed);
                        loadfailed_msg.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // When the request fails, any rows already shown stay in place, and only an empty
                // list is swapped for the failure message.
                if (mAct.size() == 0) {
                    xListView.setVisibility(View.GONE);
                    loadfailed.setVisibility(View.VISIBLE);
                    loadfailed_msg.setText(R.string.loadfailed);
                    loadfailed_msg.setVisibility(View.VISIBLE);
                }
            }

        } else if (async_tag == ASYNC_NUM_GET_ACT_PAYTYPE) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                // A Gson TypeToken is used because the target type is a generic List, which a
                // plain class literal cannot express.
                Type type = new TypeToken<List<PayTypeModel>>() {
                }.getType();
                List<PayTypeModel> payTypes = MiMiApplication.getGlobalGson()
                        .fromJson(commonRespInfo.data, type);
                // Contents are replaced rather than the list reassigned, so mPay keeps the same
                // list object.
                mPay.clear();
                mPay.addAll(payTypes);
            }
        }
    }

    @Override
    public void onRefresh() {
    }

    // 按当前条件加载下一页
    @Override
    public void onLoadMore() {
        // Any earlier failure message is hidden before the new request goes out.
        loadfailed.setVisibility(View.GONE);
        mRequestParams = getRequestParams();
        Log.i("ID","开始发送通讯====>");
        Log.i("ID","mRequestParams===>"+ mRequestParams.toString());
        loadData(ASYNC_GET_ACT_LIST, HttpRequest.HttpMethod.POST, "http://api.example/mobile/act/actList", mRequestParams, isShowDialog,true);
    }

    private RequestParams getRequestParams() {
        RequestParams requestParams = new RequestParams();
        if (!"".equals(actType))
            requestParams.addBodyParameter("actType", actType);
        if (!"".equals(areaId))
            requestParams.addBodyParameter("areaId", areaId);
        if (!"".equals(cityId))
            requestParams.addBodyParameter("cityId", cityId);
        if (!"".equals(order))
            requestParams.addBodyParameter("order", order);
        if (!"".equals(actRequire))
            requestParams.addBodyParameter("actRequire", actRequire);
        if (!"".equals(startTime))
            requestParams.addBodyParameter("startTime", startTime);
        if (!"".equals(peopleNum))
            requestParams.addBodyParameter("peopleNum", peopleNum);
        if (!"".equals(payType))
            requestParams.addBodyParameter("payType", payType);
        if (!"".equals(storeId))
            requestParams.addBodyParameter("storeId", storeId);
        if (lng != null)
            requestParams.addBodyParameter("lng", lng);
        if (lat != null)
            requestParams.addBodyParameter("lat", lat);
        //点击上拉下拉的判断
        requestParams.addBodyParameter("page", (mPageModule == null) ? "1" : (mPageModule.getNextPage() + ""));
        return requestParams;
    }

    /**
     * Records the tag of the button that becomes checked as selectedPayType, which requires that
     * tag to be a PayTypeModel or the cast fails.
     */
    CompoundButton.OnCheckedChangeListener listenerPayType = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                selectedPayType = (PayTypeModel) buttonView.getTag();
            }
        }
    };

}
