/*
 * Serves as the app's home screen: it inflates and injects the home layout, records the screen
 * size in the application singleton, and sets up a title bar with a city picker and a search
 * button. Tapping the city label reads the application's city list and shows it in a reusable
 * popup, and the chosen city is written back to the application and to the label. Each home tile
 * routes through onClick, which first checks the network, makes sure a city is set, and then
 * starts FragmentContainerActivity with the class name of the fragment to host. The application
 * object holds the shared state (cities, selected city, screen size), and onResume copies the
 * selected city back into the title bar.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.SweetAlert.SweetAlertDialog;
import com.brabevia.mimi.http.CheckNetwork;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.CityModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.ui.IntentFrom;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for every home tile itself; the title-bar city and search buttons use their own
 * anonymous listeners instead.
 */
public class IndexFragmentNew extends BaseFragment implements View.OnClickListener{
    @ViewInject(R.id.home_btn_ktv)
    private ImageButton home_btn_ktv;
    @ViewInject(R.id.home_btn_nightclub)
    private ImageButton home_btn_nightclub;
    @ViewInject(R.id.home_btn_bar)
    private ImageButton home_btn_bar;
    @ViewInject(R.id.to_nearby_people)
    private RelativeLayout to_nearby_people;//附近约伴
    @ViewInject(R.id.to_freedelivery)
    private RelativeLayout to_freedelivery;
    @ViewInject(R.id.to_activity)
    private RelativeLayout to_activity;//爆款到店
    @ViewInject(R.id.to_circle)
    private RelativeLayout to_circle;//米圈
    @ViewInject(R.id.to_test)
    private RelativeLayout to_test;
    @ViewInject(R.id.view_title_bar)
    private View view_title_bar;
    private TitleBarViewControllerNew titleBarViewController;
    private TextView selectCity;
    /**
     * Filled from the application on each city-label tap; the item listener looks cities up here
     * by the row position taken from mCityList, and both lists are built from getCities on that
     * same tap.
     */
    private ArrayList<CityModel> mCities;
    private List<String> mCityList = new ArrayList<String>();
    /**
     * Created once in initCitiesPopupWindow and reused on every open; only its adapter and item
     * listener are replaced each time.
     */
    private ListPopupWindow mCitiesPopupWindow;
    private MiMiApplication mMiMiApplication = MiMiApplication.getInstance();




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.index_fragment, null);
        // Fills every @ViewInject field from the inflated view, so it must run before initTitleBar
        // and addListeners touch those fields.
        ViewUtils.inject(this, view);

        // The display's pixel size is measured once per view creation and stored in the
        // application singleton.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeigh = dm.heightPixels;

        mMiMiApplication.setScreenWidth(screenWidth);
        mMiMiApplication.setScreenHeight(screenHeigh);

        // Order matters: the title bar sets selectCity and the popup anchors to view_title_bar,
        // and both need the injected views above.
        initTitleBar();
        initCitiesPopupWindow();
        addListeners();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    //初始化titlebar
    private void initTitleBar(){

        // The controller wraps the injected title-bar view; its city TextView is kept as
        // selectCity so that onResume and the popup item listener can update the label.
        titleBarViewController = new TitleBarViewControllerNew(
                view_title_bar);
        titleBarViewController.city.setVisibility(View.VISIBLE);
        titleBarViewController.home_logo.setVisibility(View.VISIBLE);
        selectCity = titleBarViewController.city;
        titleBarViewController.city.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The list is read again on every tap, so a list that loads after the fragment was
                // created is still picked up; while it is null, only a toast is shown.
                mCities = mMiMiApplication.getCities();
                if (mCities != null){
                    showCitiesPopupWindow();
                }else{
                    showToast("亲，由于网络原因获取城市列表失败，请稍候再试...");
                }

            }
        });

        titleBarViewController.popup_btn1.setImageResource(R.drawable.topbar_search);
        titleBarViewController.popup_btn1.setVisibility(View.VISIBLE);
        titleBarViewController.popup_btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The search button opens the container activity with SearchFragment as the hosted
                // fragment.
                Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), SearchFragment.class);
                startActivity(intent);
            }
        });
    }

    private void initCitiesPopupWindow(){
        mCitiesPopupWindow = new ListPopupWindow(getActivity());
        // The popup hangs below the title bar and fills the screen; setModal(true) makes it take
        // touch and focus while it is showing.
        mCitiesPopupWindow.setAnchorView(view_title_bar);
        mCitiesPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mCitiesPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A color resource loaded as a drawable gives a solid white background, which the popup
        // does not supply by itself.
        Drawable backgroundDrawable = getResources().getDrawable(R.color.white);
        mCitiesPopupWindow.setBackgroundDrawable(backgroundDrawable);
        mCitiesPopupWindow.setModal(true);
    }

    private void showCitiesPopupWindow() {
        // Put list of cities into the popup window
        if (mCityList != null){
            // Cleared first so that opening the popup again rebuilds the names instead of adding
            // duplicates; the check never fails because the field is initialized at declaration.
            mCityList.clear();
            for (CityModel city : mMiMiApplication.getCities()){
                mCityList.add(city.getCityName());
            }
        }

        // A new adapter is built on each open and shows each name in the text1 view of the
        // city_item row layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.city_item, android.R.id.text1, mCityList);
        mCitiesPopupWindow.setAdapter(adapter);
        mCitiesPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position maps straight to mCities, so tapping the third row (position 2)
                // selects mCities.get(2), updates the label, stores it as the user's city and
                // closes the popup.
                CityModel cityModel = mCities.get(position);
                selectCity.setText(cityModel.getCityName());
                mMiMiApplication.setMyCity(cityModel);
                mCitiesPopupWindow.dismiss();
            }
        });
        mCitiesPopupWindow.show();
    }

    private void addListeners() {
        home_btn_ktv.setOnClickListener(this);
        home_btn_nightclub.setOnClickListener(this);
        home_btn_bar.setOnClickListener(this);
        to_nearby_people.setOnClickListener(this);
        to_freedelivery.setOnClickListener(this);
        to_activity.setOnClickListener(this);
        to_circle.setOnClickListener(this);

        // Only the three image-button tiles get the press-dimming effect; the layout tiles get
        // click handling only.
        home_btn_ktv.setOnTouchListener(TouchDark);
        home_btn_nightclub.setOnTouchListener(TouchDark);
        home_btn_bar.setOnTouchListener(TouchDark);
        to_test.setOnClickListener(this);
    }

    /**
     * No HTTP response handling is done in this fragment.
     */
    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
                              CommonRespInfo commonRespInfo) {

    }

    @Override
    public void onClick(View v) {

        // Without a network connection, an error dialog is shown and no screen is launched.
        if (!CheckNetwork.checkNetworkAvailable(getActivity())) {
            new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("呀,咋没网了...")
                    .setContentText("网络连接断开了呢,快去设置")
                    .show();
        } else {

            Intent intent = new Intent(getActivity(),
                    FragmentContainerActivity.class);
            // If no city has been chosen yet, a default city is parsed with fastjson from the
            // embedded JSON literal into a CityModel and stored, so a city is always set before
            // any destination opens.
            if (mMiMiApplication.getMyCity() == null){
                String json = "{'id':'157','cityName':'上海市','chr':'S','lng':'121.48789948569','lat':'31.249161710015','area':[{'id':'874','areaName':'宝山区','chr':'B','lng':'121.40904121845','lat':'31.398622694467'},{'id':'883','areaName':'崇明县','chr':'C','lng':'121.53539754354','lat':'31.633564930802'},{'id':'867','areaName':'长宁区','chr':'C','lng':'121.38761610866','lat':'31.213301496814'},{'id':'881','areaName':'奉贤区','chr':'F','lng':'121.56064167963','lat':'30.915122452606'},{'id':'864','areaName':'黄浦区','chr':'H','lng':'121.49607206403','lat':'31.227203440769'},{'id':'871','areaName':'虹口区','chr':'H','lng':'121.49191854079','lat':'31.282497228987'},{'id':'877','areaName':'金山区','chr':'J','lng':'121.24840817975','lat':'30.835080777082'},{'id':'868','areaName':'静安区','chr':'J','lng':'121.454755557','lat':'31.235380803488'},{'id':'875','areaName':'嘉定区','chr':'J','lng':'121.25101353756','lat':'31.364338055434'},{'id':'865','areaName':'卢湾区','chr':'L','lng':'121.48123797848','lat':'31.213348379555'},{'id':'880','areaName':'南汇区','chr':'N','lng':'121.76995582769','lat':'31.052602257598'},{'id':'1103','areaName':'普陀区','chr':'P','lng':'121.39844294375','lat':'31.263742929076'},{'id':'876','areaName':'浦东新区','chr':'P','lng':'121.63848131409','lat':'31.230895349134'},{'id':'879','areaName':'青浦区','chr':'Q','lng':'121.09142524282','lat':'31.130862397997'},{'id':'878','areaName':'松江区','chr':'S','lng':'121.22679050142','lat':'31.021244628099'},{'id':'873','areaName':'闵行区','chr':'X','lng':'121.42502428093','lat':'31.093537540382'},{'id':'866','areaName':'徐汇区','chr':'X','lng':'121.44623500473','lat':'31.169152089592'},{'id':'872','areaName':'杨浦区','chr':'Y','lng':'121.53571659963','lat':'31.304510479542'},{'id':'870','areaName':'闸北区','chr':'Z','lng':'121.45776881021','lat':'31.288044465926'}]}";
                CityModel cityModule = JSON.parseObject(json, CityModel.class);
                mMiMiApplication.setMyCity(cityModule);
            }

            // Each case sets FRAGMENT_CLASS_NAME, which tells the container which fragment to
            // host. The three store tiles share StoreListFragmentNew and differ only by STORE_TYPE
            // ("1", "2", "3"), and the list tiles also pass FROM_TYPE = LIST_FROM_INDEX. Every
            // view registered in addListeners has a case here.
            switch (v.getId()) {
                case R.id.to_nearby_people:
                    intent.putExtra("FRAGMENT_CLASS_NAME", FindPeopleFragment.class.getName());
                    break;
                case R.id.home_btn_ktv:
                    intent.putExtra("STORE_TYPE", "1");
                    intent.putExtra("FRAGMENT_CLASS_NAME", StoreListFragmentNew.class.getName());
                    break;
                case R.id.home_btn_nightclub:
                    intent.putExtra("STORE_TYPE", "2");
                    intent.putExtra("FRAGMENT_CLASS_NAME", StoreListFragmentNew.class.getName());
                    break;
                case R.id.home_btn_bar:
                    intent.putExtra("STORE_TYPE", "3");
                    intent.putExtra("FRAGMENT_CLASS_NAME", StoreListFragmentNew.class.getName());
                    break;
                case R.id.to_freedelivery:
                    intent.putExtra("FRAGMENT_CLASS_NAME", FreeDeliveryListFragmentNew.class.getName());
                    intent.putExtra(IntentFrom.FROM_TYPE, IntentFrom.LIST_FROM_INDEX);
                    break;
                case R.id.to_activity:
                    intent.putExtra("FRAGMENT_CLASS_NAME", ActListFragmentNew.class.getName());
                    intent.putExtra(IntentFrom.FROM_TYPE, IntentFrom.LIST_FROM_INDEX);
                    break;
                case R.id.to_circle:
                    intent.putExtra("FRAGMENT_CLASS_NAME", CircleListFragment.class.getName());
                    intent.putExtra(IntentFrom.FROM_TYPE, IntentFrom.LIST_FROM_INDEX);
                    break;
                case R.id.to_test:
                    intent.putExtra("FRAGMENT_CLASS_NAME", MyFriendsFragment.class.getName());
                    break;
            }

            startActivity(intent);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the title-bar label in line with the stored city when returning to this screen,
        // including a default city that onClick set.
        if (mMiMiApplication.getMyCity() != null){
            selectCity.setText(mMiMiApplication.getMyCity().getCityName());
            mMiMiApplication.setMyCity(mMiMiApplication.getMyCity());
        }

    }

    /**
     * A shared, stateless touch listener: pressing dims the view to 40% opacity, and lifting or
     * cancelling the touch restores it to full opacity.
     */
    public static final View.OnTouchListener TouchDark = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.4f);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setAlpha(1f);
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1f);
            }
            // Returning false leaves the event unconsumed, so the view's normal click handling
            // still runs and onClick fires.
            return false;
        }
    };
}
