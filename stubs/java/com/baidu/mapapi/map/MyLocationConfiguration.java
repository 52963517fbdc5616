// Stand-in for the Baidu map SDK's MyLocationConfiguration: how the user's position is shown;
// in FOLLOWING mode the map keeps it at the centre.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	public enum LocationMode {
		NORMAL, FOLLOWING
	}

	final LocationMode locationMode;
	final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.locationMode = mode;
		this.customMarker = customMarker;
	}
}
