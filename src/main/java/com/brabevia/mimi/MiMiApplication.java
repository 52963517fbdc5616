/*
 * Holds process-wide state for the app: a static singleton set in onCreate, shared image loaders,
 * a Gson and an HTTP client, plus session data such as city, location, user, token and messages.
 * getInstance, getGlobalBitmapUtils and getGlobalBannerBitmapUtils return null until onCreate has
 * run, while Gson and HttpUtils are built lazily on first request. Activities register through
 * addActivity so that exit and finishAllActivity can finish all of them. Cities and the user are
 * written through SaveModelUtil under the store "mimi", and the token through the private
 * preferences file "setLogingToken".
 */
package com.brabevia.mimi;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.brabevia.mimi.model.AreaModel;
import com.brabevia.mimi.model.CityModel;
import com.brabevia.mimi.model.MsgModel;
import com.brabevia.mimi.model.StoreSortModel;
import com.brabevia.mimi.model.StoreTypeModel;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.util.SaveModelUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MiMiApplication extends Application {
	private static MiMiApplication instance;
	private static BitmapUtils globalBitmapUtils;
	private static BitmapUtils globalBannerBitmapUtils;

	private static Gson globalGson;
	private static HttpUtils globalHttpUtils;

	public static final int ROUND_CORNER_PIXELS = 5;
	public static final float BANNER_SCALE = 0.7f;

	private static String DEVICE_ID = "";
	private ArrayList<CityModel> cities = new ArrayList<CityModel>();

	public static MiMiApplication getInstance() {
		return instance;
	}

	private CityModel myCity;// 当前城市

	private String cityId; // 城市id

	private String localLng = ""; // 本地经度
	private String localLat = "";// 本地纬度

	private List<StoreTypeModel> storeTypes;// 所有的商家分类
	private List<StoreSortModel> storeSorts;// 所有的商家排序方式

	private int screenWidth;// 手机屏幕大小
	private int screenHeight;

	private UserModel user;// 用户
	private String token;// 登陆凭证

	private String respCode;
	private String userName;
	private String password;

	public List<MsgModel> msgList = new ArrayList<MsgModel>();

	private List<Activity> activities;

	/**
	 * The list is built here, before onCreate, so addActivity can add to it from the first
	 * activity on.
	 */
	public MiMiApplication() {
		activities = new LinkedList<>();
	}

	/**
	 * Adds the activity only if it is not already listed; when the list is empty the contains
	 * check is skipped, since nothing could match.
	 */
	public void addActivity(Activity activity) {
		if (activities != null && activities.size() > 0) {
			if (!activities.contains(activity)) {
				activities.add(activity);
			}
		} else {
			activities.add(activity);
		}
	}

	/**
	 * Finishes each registered activity and then ends the process with status 0; System.exit runs
	 * even when no activity was registered.
	 */
	public void exit() {
		if (activities != null && activities.size() > 0) {
			for (Activity activity : activities) {
				activity.finish();
			}
		}
		System.exit(0);
	}

	/**
	 * Same loop as exit, but the process keeps running and the list is not cleared.
	 */
	public void finishAllActivity() {
		if (activities != null && activities.size() > 0) {
			for (Activity activity : activities) {
				activity.finish();
			}
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so getInstance returns this object to code run later in this method and after
		// it.
		instance = this;

		// The general loader shows default_img both while loading and on failure.
		globalBitmapUtils = new BitmapUtils(this);
		globalBitmapUtils.configDefaultLoadingImage(R.drawable.default_img);// 默认背景图片
		globalBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_img);

		// The banner loader differs only in its failure image, default_banner.
		globalBannerBitmapUtils = new BitmapUtils(this);
		globalBannerBitmapUtils.configDefaultLoadingImage(R.drawable.default_img);// 默认背景图片
		globalBannerBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_banner);

		// The device id is read once at startup and kept in the static DEVICE_ID for getDEVICE_ID.
		TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(
				Context.TELEPHONY_SERVICE);

		DEVICE_ID = tm.getDeviceId();

		/**
		 * "百度地图sdk"在调用其相关接口之前，必须先调用此方法进行初始化。
		 */
		SDKInitializer.initialize(getApplicationContext());

		// JPUSH
		JPushInterface.init(instance);
		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
		// Keeps only the most recent push notification, a count of 1.
		JPushInterface.setLatestNotificationNumber(instance, 1);

		// Notifications play the default sound, use icon_notification in the status bar and clear
		// when tapped; the same builder is set as the default and under builder id 1.
		BasicPushNotificationBuilder basicPushNotificationBuilder = new BasicPushNotificationBuilder(
				instance);
		basicPushNotificationBuilder.notificationDefaults = Notification.DEFAULT_SOUND;
		basicPushNotificationBuilder.statusBarDrawable = R.drawable.icon_notification;
		basicPushNotificationBuilder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
		basicPushNotificationBuilder.notificationDefaults = Notification.DEFAULT_SOUND;
		JPushInterface.setDefaultPushNotificationBuilder(basicPushNotificationBuilder);
		JPushInterface.setPushNotificationBuilder(1, basicPushNotificationBuilder);
	}

	/**
	 * Created on the first call and reused after that.
	 */
	public static Gson getGlobalGson() {
		if (globalGson == null) {
			globalGson = new Gson();
		}
		return globalGson;
	}

	public static BitmapUtils getGlobalBitmapUtils() {
		return globalBitmapUtils;
	}

	public static BitmapUtils getGlobalBannerBitmapUtils() {
		return globalBannerBitmapUtils;
	}

	public static HttpUtils getGlobalHttpUtils() {
		if (globalHttpUtils == null) {
			// 20 * 1000 gives 20000, a timeout in milliseconds for the shared client.
			globalHttpUtils = new HttpUtils(20 * 1000);
		}
		return globalHttpUtils;
	}

	public static String getDEVICE_ID() {

		return DEVICE_ID;

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.e("BaseApplication", "onLowMemory");
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.e("BaseApplication", "onTerminate");
	}

	/**
	 * True only when respCode is exactly "1"; a null or any other code gives false.
	 */
	public boolean isLogin() {
		if ("1".equals(respCode)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns a new list whose first entry is a placeholder area with only its name set, followed
	 * by the city's own areas; for a city with 3 areas the result has 4 entries. A null city
	 * throws a NullPointerException.
	 */
	public static List<AreaModel> getAllAreasWithCityName(CityModel city) {

		List<AreaModel> areaModules = new ArrayList<AreaModel>();
		AreaModel areaModule = new AreaModel();

		areaModule.setAreaName("全    城");

		areaModules.add(areaModule);// 给城市的全城添加默认的分区区域

		areaModules.addAll(city.getArea());
		return areaModules;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public List<StoreTypeModel> getStoreTypes() {
		return storeTypes;
	}

	public void setStoreTypes(List<StoreTypeModel> storeTypes) {
		this.storeTypes = storeTypes;
	}

	public List<StoreSortModel> getStoreSorts() {
		return storeSorts;
	}

	public void setStoreSorts(List<StoreSortModel> storeSorts) {
		this.storeSorts = storeSorts;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public CityModel getMyCity() {
		return myCity;
	}

	public void setMyCity(CityModel myCity) {
		this.myCity = myCity;
	}

	/**
	 * On every call the field is set to whatever SaveModelUtil reads under key "cities" in "mimi",
	 * and that result is returned.
	 */
	public ArrayList<CityModel> getCities() {
		cities = null;
		if (cities == null) {

			cities = (ArrayList<CityModel>) SaveModelUtil.readObject(this, "cities", "mimi");
		}

		return cities;
	}

	/**
	 * Keeps the list in memory and writes it under the same key that getCities reads.
	 */
	public void setCities(ArrayList<CityModel> cities) {
		this.cities = cities;
		SaveModelUtil.saveObject(this, "cities", cities, "mimi");
	}

	public String getLocalLng() {
		return localLng;
	}

	public void setLocalLng(String localLng) {
		this.localLng = localLng;
	}

	public String getLocalLat() {
		return localLat;
	}

	public void setLocalLat(String localLat) {
		this.localLat = localLat;
	}

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Reads from storage only while the field is null; after setUser or a first successful read,
	 * the in-memory user is returned.
	 */
	public UserModel getUser_2() {
		if (user == null) {
			user = (UserModel) SaveModelUtil.readObject(this, "user", "mimi");
		}

		return user;
	}

	public void setUser(UserModel user) {
		this.user = user;
		SaveModelUtil.saveObject(this, "user", user, "mimi");
	}

	/**
	 * When the token is null or empty it is loaded from preferences, with the current value as the
	 * default, so a missing key leaves it unchanged.
	 */
	public String getToken() {

		if (TextUtils.isEmpty(token)) {
			SharedPreferences sharedPreferences = getSharedPreferences("setLogingToken",
					Activity.MODE_PRIVATE);

			token = sharedPreferences.getString("token", token);

		}
		return token;
	}

	/**
	 * commit writes synchronously, so getToken can read the new value back even after the
	 * in-memory field is lost.
	 */
	public void setToken(String token) {
		this.token = token;
		SharedPreferences sharedPreferences = getSharedPreferences("setLogingToken",
				Activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("token", token);
		editor.commit();
	}

	public List<MsgModel> getMsgList() {
		return msgList;
	}

	public void setMsgList(List<MsgModel> msgList) {
		this.msgList = msgList;
	}

}
