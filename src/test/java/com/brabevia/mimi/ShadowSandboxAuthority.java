package com.brabevia.mimi;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * MainActivity hosts its tabs with LocalActivityManager. On SDK 35 ActivityThread asks the package
 * manager whether an activity belongs to an SDK sandbox, which Robolectric's package manager can't
 * answer: none of this app's activities does.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSandboxAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
