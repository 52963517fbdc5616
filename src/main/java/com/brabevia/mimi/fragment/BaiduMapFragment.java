/*
 * Shows a map that always marks and centres on the latitude and longitude passed in the activity's
 * intent. A location client runs only to trigger callbacks. Each callback sets the my-location
 * marker at the passed coordinates and uses just the accuracy radius from the device fix. The
 * first callback also zooms the camera there. The MapView is kept in step with the fragment's
 * resume, pause and destroy.
 */
package com.brabevia.mimi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

public class BaiduMapFragment extends Fragment {
	@ViewInject(R.id.map_view)
	private MapView mMapView;
	@ViewInject(R.id.title_bar)
	private View title_bar;
	
	private TitleBarViewControllerNew titleBarViewControllerNew ;
	BaiduMap mBaiduMap;
	private String lng ;
	private String lat ;
	//定位用的
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	BitmapDescriptor mCurrentMarker;
	/**
	 * Makes the camera move only on the first location callback; later callbacks update the marker
	 * only.
	 */
	boolean isFirstLoc = true; // 是否首次定位
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.baidu_map_fragment, null);
		ViewUtils.inject(this, view);
		// The intent must carry extras, and lat and lng must be numeric strings, because the
		// location callback parses them with Double.parseDouble.
		lat = getActivity().getIntent().getExtras().getString("lat");
		lng = getActivity().getIntent().getExtras().getString("lng");
		initTitleBar();
		// The map must be obtained before initMapView, which configures it.
		mBaiduMap = mMapView.getMap();
		initMapView();
		return view;
	}
	private void initTitleBar() {
		titleBarViewControllerNew = new TitleBarViewControllerNew(title_bar);
		titleBarViewControllerNew.goneAllViews();
		titleBarViewControllerNew.title.setText("地图");
		titleBarViewControllerNew.title.setVisibility(View.VISIBLE);
		titleBarViewControllerNew.back.setVisibility(View.VISIBLE);
		titleBarViewControllerNew.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}
	private void initMapView() {
		
		// 开启定位图层
        mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_geo);
		// FOLLOWING mode with direction enabled and the icon_geo marker for the my-location layer.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                com.baidu.mapapi.map.MyLocationConfiguration.LocationMode.FOLLOWING, true, mCurrentMarker));
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(getActivity().getApplicationContext());
		// The listener is registered before start, so the first fix is delivered to it.
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// Asks the location client for coordinates in the bd09ll system.
		option.setCoorType("bd09ll"); // 设置坐标类型
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	

	@Override
	public void onDestroy() {
		// Stops location updates before the map view is destroyed, so no callback reaches a
		// destroyed map.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Latitude and longitude come from the intent, not from the fix, and the direction is
			// fixed at 100 degrees.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(Double.parseDouble(lat))
					.longitude(Double.parseDouble(lng)).build();
			mBaiduMap.setMyLocationData(locData);
			//定位状态
			if(isFirstLoc){
				isFirstLoc = false;
                //移动到传入的位置
                LatLng position = new LatLng(Double.parseDouble(lat),Double.parseDouble(lng));
				// Zoom level 17 centred on the passed position.
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(position,17);
				mBaiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
			
		}
	}
}
