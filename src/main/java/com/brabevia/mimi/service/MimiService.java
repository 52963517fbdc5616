/*
 * Background service that keeps app-wide data loaded and tracks the device location. onCreate
 * registers a connectivity receiver and a token-expiry receiver, fills in missing login, city and
 * store-type data, and starts a Baidu LocationClient with a 30-second scan; onDestroy unregisters
 * both receivers and stops the client. Each accepted location fix is stored on the application and
 * posted to the server with the user token. When no city is set, the fix is also used to look one
 * up. Every HTTP call goes through the shared HttpUtils, and each writes its parsed result back
 * into the MiMiApplication singleton.
 */
package com.brabevia.mimi.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.model.CityModel;
import com.brabevia.mimi.model.CommonRespInfoModel;
import com.brabevia.mimi.model.StoreTypeModel;
import com.brabevia.mimi.util.MiMiLogin;
import com.brabevia.mimi.util.ToastShowMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MimiService extends Service {

    private MiMiApplication      mMiMiApplication    = MiMiApplication.getInstance();
    private ConnectivityManager  connectivityManager;
    private NetworkInfo          networkInfo;
    /**
     * The global HttpUtils from the application; all four requests in this service are sent
     * through it.
     */
    private HttpUtils            mHttpUtils          = MiMiApplication.getGlobalHttpUtils();
    /**
     * Latest coordinates as decimal strings, set by the location listener and read as POST
     * parameters by updateMyCity and updateUserLocation, so those requests send whatever fix was
     * stored last.
     */
    private String               mLat;
    private String               mLng;
    
    /**
     * Applied by initLocation: high-accuracy mode, gcj02 coordinates, and a scan span of 1000 * 30
     * = 30000 ms between location requests.
     */
    private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private String               coordType            = "gcj02";
    private int                  span                = 1000 * 30;

    public static final String   LOCATION_IS_OK      = "com.mimi.action.locationisok";

    /**
     * Created in onCreate and stopped in onDestroy.
     */
    public LocationClient        mLocationClient;
    
    @Override
    public void onCreate() {
        super.onCreate();

        // Both receivers registered here are unregistered in onDestroy; each registration needs
        // that matching call when the service ends.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);

        IntentFilter tokenExpiredFilter = new IntentFilter();
        tokenExpiredFilter.addAction(MIMI_TOKEN_ISNOT_ACTIVE);
        registerReceiver(tokenExpiredReceiver, tokenExpiredFilter);

        // First data fill at service start; the network receiver repeats it whenever connectivity
        // is reported available.
        initApplicationData();
        Log.i("---------->>>", "service创建了");
        // 定位初始化
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new MyLocationListener());
		initLocation();
		mLocationClient.start();
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

                                                    @Override
                                                    public void onReceive(Context context, Intent intent) {
                                                        String action = intent.getAction();
                                                        Log.i("ID", "MimiService中action===>" + action);
                                                        // CONNECTIVITY_ACTION is a sticky broadcast, so
                                                        // registering in onCreate can deliver the current
                                                        // state at once and run initApplicationData again;
                                                        // its checks skip any data that is already loaded.
                                                        if (action
                                                                .equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                                                            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                                            networkInfo = connectivityManager
                                                                    .getActiveNetworkInfo();
                                                            // No active network, or one that is not available,
                                                            // shows a long toast; otherwise any missing data is
                                                            // fetched again.
                                                            if (networkInfo == null
                                                                    || !networkInfo.isAvailable()) {
                                                                ToastShowMessage.showLongToast(mMiMiApplication, "网络连接已断开");
                                                            } else {
                                                                initApplicationData();
                                                            }
                                                        }
                                                    }
                                                };

    /**
     * Action name for the token-expiry broadcast. The receiver acts only when this action also
     * carries "tokenOutOfDate" as true, and then calls JPushInterface.setAlias with an empty alias
     * through a callback that ignores the result.
     */
    public static final String MIMI_TOKEN_ISNOT_ACTIVE="100001";
    private BroadcastReceiver tokenExpiredReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(MIMI_TOKEN_ISNOT_ACTIVE)) {
                // getBooleanExtra defaults to false, so a broadcast without the extra changes
                // nothing.
                Boolean tokenOutOfDate = intent.getBooleanExtra("tokenOutOfDate", false);
                if (tokenOutOfDate) {
                    JPushInterface.setAlias(mMiMiApplication, "", new TagAliasCallback() {
                        @Override
                        public void gotResult(int arg0, String alias, Set<String> alias2) {
                        }
                    });
                }
            }
        }
    };

    /**
     * Fetches only what is missing: auto-login when not logged in, cities when the list is null,
     * and store types when null or empty. The requests are asynchronous, so this returns before
     * any data arrives.
     */
    private void initApplicationData() {
        if (!mMiMiApplication.isLogin()) {
            MiMiLogin.autoLogin(mMiMiApplication, false);
        }

        // An empty city list counts as loaded here, while an empty store-type list is fetched
        // again.
        if (mMiMiApplication.getCities() == null) {
            getAllCity();
        }

        if (mMiMiApplication.getStoreTypes() == null || mMiMiApplication.getStoreTypes().size() == 0) {
            getStoreType();
        }
    }
 @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	Log.i("---------->>>","service.onStartCommand()");
    	// The superclass value is returned unchanged, so the restart mode is the Service default.
    	return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Both receivers are unregistered and location updates stopped before super.onDestroy.
        unregisterReceiver(networkReceiver);
        unregisterReceiver(tokenExpiredReceiver);
        mLocationClient.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
    	Log.i("---------->>>","service.onBind()");
        // Returning null means the service can only be started, not bound.
        return null;
    }
    private void initLocation(){
		// Builds the client options from the fields above and asks for address information in each
		// result.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(locationMode);//设置定位模式
		option.setCoorType(coordType);//设置返回的坐标类型
		option.setScanSpan(span);//设置发起定位请求的间隔时间
		option.setIsNeedAddress(true);//返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}
    /**
	 * 百度定位后回调函数
	 * 
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location){
			if (location != null){
                // Any exception while handling a fix is swallowed, so one bad fix doesn't stop
                // later callbacks.
                try {
                    // mLng and mLat are overwritten before the check below, even for a fix that is
                    // then skipped.
                    mLng = location.getLongitude() + "";
                    mLat = location.getLatitude() + "";
                    // A fix whose latitude or longitude text is 4.9E-324 (Double.MIN_VALUE as a
                    // string) is neither stored nor sent.
                    if (!"4.9E-324".equals(mLat) && !"4.9E-324".equals(mLng)) {
                        // 更新地理位置为本地存储
                        mMiMiApplication.setLocalLat(mLat);
                        mMiMiApplication.setLocalLng(mLng);
                        // 更新地理位置到服务器当前用户的地理位置
                        updateUserLocation();
                        // 更新当前城市
                        if (mMiMiApplication.getMyCity()==null || mMiMiApplication.getMyCity().getId() == null) {
                            updateMyCity();
                        }
                    }
                } catch (Exception e) {
                }
			}
		}
	}
    /**
     * 根据经纬度获取当前城市
     */
    private void updateMyCity() {
        // Posts the last stored coordinates. On success the response data is parsed by fastjson
        // into a CityModel and stored as the user's city. Parse errors are swallowed and failures
        // only logged, which leaves the city unset so the next accepted fix tries again.
        com.lidroid.xutils.http.RequestParams paramsUpdateUserCity=new com.lidroid.xutils.http.RequestParams();
        paramsUpdateUserCity.addBodyParameter("lat", mLat);
        paramsUpdateUserCity.addBodyParameter("lng", mLng);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://api.service.example/mobile/address/currentCity", paramsUpdateUserCity, new RequestCallBack<Object>(){
            @Override
            public void onSuccess(ResponseInfo<Object> arg0) {
                try{
                    CommonRespInfoModel commonRespInfo = CommonRespInfoModel.commonRespInfoInitWithResponseInfo(arg0);
                    if(commonRespInfo!=null){
                        CityModel cityModel= JSON.parseObject(commonRespInfo.getData(), CityModel.class);
                        mMiMiApplication.setMyCity(cityModel);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Log.i("tag", "定位当前城市失败="+arg1);
            }

        });
    }

    /**
     * 更新用户位置
     */
    private void updateUserLocation() {
        // Sent with the session token on every accepted fix, about every 30 seconds given the scan
        // span. Both callbacks are empty, so the outcome is ignored.
        com.lidroid.xutils.http.RequestParams paramsUpdataLocation = new com.lidroid.xutils.http.RequestParams();
        paramsUpdataLocation.addBodyParameter("lat", mLat);
        paramsUpdataLocation.addBodyParameter("lng", mLng);
        paramsUpdataLocation.addBodyParameter("token", mMiMiApplication.getToken());
        mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://api.service.example/mobile/default/updateUserLngAndLat", paramsUpdataLocation,new RequestCallBack<Object>() {

            @Override
            public void onSuccess(ResponseInfo<Object> arg0) {
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }
        });
    }

    /**
     * 获取城市 地址 信息
     */
    private void getAllCity() {
        // Requests the whole city list with no parameters and parses the data array into CityModel
        // objects. The cast relies on fastjson's parseArray returning an ArrayList. On any error
        // the cities stay null, so the next initApplicationData call fetches them again.
        mHttpUtils.send(HttpRequest.HttpMethod.POST,"http://api.service.example/mobile/address/index", null,new RequestCallBack<Object>() {

            @Override
            public void onSuccess(ResponseInfo<Object> arg0) {
                try {
                    CommonRespInfoModel commonRespInfo = CommonRespInfoModel.commonRespInfoInitWithResponseInfo(arg0);
                    if(commonRespInfo!=null){
                        ArrayList<CityModel> cityModels = (ArrayList<CityModel>) JSON.parseArray(commonRespInfo.getData(), CityModel.class);
                        mMiMiApplication.setCities(cityModels);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
            	
            }
        });
    }

    /**
     * 获取商店类型
     */
    private void getStoreType() {
        // Same pattern for store types. A failed or empty result leaves the list null or empty, so
        // initApplicationData requests it again on the next run.
        mHttpUtils.send(HttpRequest.HttpMethod.POST,"http://api.service.example/mobile/store/storeType", null,new RequestCallBack<Object>() {

            @Override
            public void onSuccess(ResponseInfo<Object> arg0) {
                try {
                    CommonRespInfoModel commonRespInfo = CommonRespInfoModel.commonRespInfoInitWithResponseInfo(arg0);
                    if(commonRespInfo!=null){
                        List<StoreTypeModel> storeTypeModels = JSON.parseArray(commonRespInfo.getData(), StoreTypeModel.class);
                        mMiMiApplication.setStoreTypes(storeTypeModels);
                    }

                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {

            }
        });
    }

}
