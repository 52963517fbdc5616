package com.brabevia.mimi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.brabevia.mimi.ui.IndexActivity;
import com.brabevia.mimi.ui.LoadingActivity;
import com.brabevia.mimi.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherReachesMainActivityOnItsHomeTab() {
		RuntimeEnvironment.getApplication().getSharedPreferences("guide", 0).edit().putBoolean("isFirstIn", false).commit();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();

		Intent next = Backend.nextStarted(loading);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(IndexActivity.class, main.getLocalActivityManager().getCurrentActivity().getClass());
	}
}
