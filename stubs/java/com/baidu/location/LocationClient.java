// Stand-in for the Baidu location SDK's LocationClient: positioning is a device service that can't
// be had here, so a started client hands its listeners, on the main thread, a fix made from the
// System properties "mimi.location.lat", "mimi.location.lng" and "mimi.location.radius" (defaults:
// central Beijing, 30 m), read at each fix; again every scan span when that is 1000 ms or more.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			BDLocation location = new BDLocation(
					Double.parseDouble(System.getProperty("mimi.location.lat", "39.915")),
					Double.parseDouble(System.getProperty("mimi.location.lng", "116.404")),
					Float.parseFloat(System.getProperty("mimi.location.radius", "30")));
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		handler.removeCallbacks(fix);
		handler.post(fix);
	}

	public void stop() {
		handler.removeCallbacks(fix);
	}
}
