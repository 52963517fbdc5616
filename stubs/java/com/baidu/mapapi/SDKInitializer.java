// Stand-in for the Baidu map SDK's SDKInitializer: the native map engine can't be had here, so there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
