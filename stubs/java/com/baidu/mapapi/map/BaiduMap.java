// Stand-in for the Baidu map SDK's BaiduMap: the map's state (centre, zoom, the user's position and
// its marker) kept for MapView to draw, as the real map engine can't be had here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	private final MapView view;
	LatLng center;
	float zoom = 12;
	MyLocationConfiguration locationConfiguration;
	boolean myLocationEnabled;
	MyLocationData myLocationData;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		locationConfiguration = configuration;
		view.invalidate();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	/** In FOLLOWING mode the centre moves to the new position. */
	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		if (locationConfiguration != null
				&& locationConfiguration.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
			center = new LatLng(data.latitude, data.longitude);
		}
		view.invalidate();
	}

	/** Moves at once; there is no animation. */
	public void animateMapStatus(MapStatusUpdate update) {
		center = update.target;
		zoom = update.zoom;
		view.invalidate();
	}
}
