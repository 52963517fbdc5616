/*
 * Drives the app's start under Robolectric, from the loading screen into MainActivity and the
 * MimiService it starts, with server replies set through the Backend base class and the requests
 * it logged checked afterwards. Each test first seeds SharedPreferences: the "guide" flag and,
 * where needed, a saved login. It then follows the recorded intents by hand, because Robolectric
 * records started activities and services but does not launch them. Results that arrive
 * asynchronously are polled with Backend.waitFor instead of being asserted at once.
 */
package com.brabevia.mimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brabevia.mimi.ui.IndexActivity;
import com.brabevia.mimi.ui.LoadingActivity;
import com.brabevia.mimi.service.MimiService;
import com.brabevia.mimi.ui.MainActivity;
import com.brabevia.mimi.util.Md5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends Backend {

	@Test
	public void launcherReachesMainActivityOnItsHomeTab() {
		// With isFirstIn false in the "guide" preferences, the test expects the loading screen to
		// hand over to MainActivity directly.
		RuntimeEnvironment.getApplication().getSharedPreferences("guide", 0).edit().putBoolean("isFirstIn", false).commit();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();

		// Robolectric only records the intent LoadingActivity starts, so the next activity is
		// built from it by hand.
		Intent next = Backend.nextStarted(loading);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// MainActivity shows its tabs through a LocalActivityManager; right after setup the
		// current tab must be IndexActivity.
		assertEquals(IndexActivity.class, main.getLocalActivityManager().getCurrentActivity().getClass());
	}

	@Test
	public void returningUserWithASavedLoginReachesMainActivityAndIsLoggedInThere() {
		// The login reply carries userId 7, token tok7 and nickname Mimi, which the later
		// assertions look for in the message request, in app.getToken() and on screen.
		Backend.ok("mobile/default/login", "{\"userId\":\"7\",\"nickname\":\"Mimi\",\"token\":\"tok7\",\"sex\":\"1\",\"isMarketer\":\"0\",\"headShot\":\"\"}");
		Backend.ok("mobile/msg/index", "[]");
		MiMiApplication app = MiMiApplication.getInstance();
		app.getSharedPreferences("guide", 0).edit().putBoolean("isFirstIn", false).commit();
		// A saved name and password under LOGIN makes this a returning user; both are expected
		// back in the login request.
		app.getSharedPreferences("LOGIN", 0).edit().putString("LOGIN_NAME", "13800000000").putString("LOGIN_PASSWORD", "secret1").commit();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();

		Intent next = Backend.nextStarted(loading);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// nothing logs in while the loading screen waits, or it would find the user logged in and stay
		assertNull(shadowOf(app).peekNextStartedService());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// MainActivity's started MimiService is only recorded, so it is created here from that
		// intent so that its work runs.
		Robolectric.buildService(MimiService.class, shadowOf(app).getNextStartedService()).create();
		// Tab index 3 is the one showing my_info_head_name; the wait ends once the nickname from
		// the login reply appears there.
		main.setSelectionByIndex(3);
		final Activity my = main.getLocalActivityManager().getCurrentActivity();
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Mimi".equals(Backend.text(my, R.id.my_info_head_name));
			}
		});
		assertEquals("tok7", app.getToken());
		// The password is sent as Md5.toMd5 of the saved one, right after the saved name, as the
		// log's space-separated name=value pairs show.
		assertTrue(Backend.requests("mobile/default/login").get(0).contains("loginKey=13800000000 password=" + Md5.toMd5("secret1")));
		// The message list is asked for with the userId taken from the login reply, so it can only
		// follow a successful login.
		assertTrue(Backend.requests("mobile/msg/index").get(0).contains("userId=7"));
	}

	@Test
	public void startedServiceLoadsCitiesStoreTypesAndTheCityOfTheLocation() {
		Backend.ok("mobile/address/index", "[{\"id\":\"157\",\"cityName\":\"上海市\",\"area\":[{\"id\":\"864\",\"areaName\":\"黄浦区\"}]}]");
		Backend.ok("mobile/store/storeType", "[{\"id\":\"1\",\"typeName\":\"KTV\"}]");
		Backend.ok("mobile/address/currentCity", "{\"id\":\"52\",\"cityName\":\"北京市\"}");
		// The system property mimi.location.lat sets the latitude the app works with; 39.9 is
		// expected back as lat=39.9 in the currentCity request and from getLocalLat().
		System.setProperty("mimi.location.lat", "39.9");
		final MiMiApplication app = MiMiApplication.getInstance();

		// Building MainActivity starts MimiService; the recorded intent is taken and the service
		// created by hand.
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MimiService.class.getName(), started.getComponent().getClassName());
		ServiceController<MimiService> service = Robolectric.buildService(MimiService.class, started).create();
		// All three loads finish asynchronously, so the assertions wait until every one of the
		// three application fields is non-null.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app.getCities() != null && app.getStoreTypes() != null && app.getMyCity() != null;
			}
		});
		assertEquals("黄浦区", app.getCities().get(0).getArea().get(0).getAreaName());
		assertEquals("KTV", app.getStoreTypes().get(0).getTypeName());
		assertEquals("北京市", app.getMyCity().getCityName());
		assertTrue(Backend.requests("mobile/address/currentCity").get(0).contains("lat=39.9"));

		// a destroyed service takes no more fixes and leaves no receivers
		service.destroy();
		System.setProperty("mimi.location.lat", "31.2");
		// 31 seconds of main-looper time pass with the latitude at 31.2. Had the service kept
		// taking fixes, getLocalLat would now read 31.2, not 39.9.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		System.setProperty("mimi.location.lat", "39.9");
		assertEquals("39.9", app.getLocalLat());
		// Matching by name prefix also catches MimiService's inner and anonymous receiver classes,
		// such as MimiService$1.
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
			assertFalse(receiver.getBroadcastReceiver().getClass().getName().startsWith(MimiService.class.getName()));
		}
	}

	@Test
	public void leavingTheLoadingScreenBeforeItsWaitEndsDoesNotCrashTheApp() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("guide", 0).edit().putBoolean("isFirstIn", false).commit();
		// Exceptions on other threads do not fail a JUnit test, so a default handler collects
		// them. The list is copy-on-write because those threads write to it while this one reads
		// it.
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			// The activity goes through pause, stop and destroy right after setup, before anything
			// it waits for can end.
			Robolectric.buildActivity(LoadingActivity.class).setup().pause().stop().destroy();
			// Real time passes here, not looper time, so work on other threads gets the chance to
			// run and fail while the collecting handler is installed.
			Thread.sleep(2500);
		} finally {
			// The previous handler is restored even when the steps throw, so later tests keep the
			// usual crash behaviour.
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertEquals(Collections.emptyList(), crashes);
	}
}
