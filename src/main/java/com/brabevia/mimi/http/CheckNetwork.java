/*
 * Asks the system connectivity service for the active network and reports whether it is connected.
 */
package com.brabevia.mimi.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetwork {

	/**
	 * 当前是否有已连接的网络
	 */
	public static boolean checkNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, so false is returned before isConnected is ever called.
		return info != null && info.isConnected();
	}
}
