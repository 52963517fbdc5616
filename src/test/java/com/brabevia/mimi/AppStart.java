package com.brabevia.mimi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.ui.LoadingActivity;
import com.brabevia.mimi.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Not a test: the README's start command. Starts the app from its launcher with the backend stand-in
 * running, follows the screens that it opens (and the service it starts), goes through the four tabs
 * of the main screen and the lists that its home tab opens, and prints the visible texts of each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		print(screen);
		while (!(screen instanceof MainActivity)) {
			Intent next = Backend.nextStarted(screen);
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null) {
				Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create();
			}
			settle();
			print(screen);
			advance(screen.getWindow().getDecorView());
		}
		for (int tab = 1; tab < 4; tab++) {
			MainActivity.setCurrSelectionByIndex(tab);
			settle();
			print(screen);
		}
		// the lists that the home tab opens
		MainActivity.setCurrSelectionByIndex(0);
		Activity home = ((MainActivity) screen).getLocalActivityManager().getCurrentActivity();
		for (int entry : new int[] { R.id.home_btn_ktv, R.id.to_freedelivery, R.id.to_activity, R.id.to_circle }) {
			home.findViewById(entry).performClick();
			Activity list = Robolectric.buildActivity(FragmentContainerActivity.class, Backend.nextStarted(home)).setup().get();
			settle();
			print(list);
		}
	}

	/** Gives the app's requests two seconds to be answered. */
	private static void settle() {
		final long end = System.currentTimeMillis() + 2000;
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	/** Turns a pager to its last page and presses the button that shows there, as a person would. */
	private static void advance(View root) {
		for (View view : views(root)) {
			if (view instanceof ViewPager) {
				ViewPager pager = (ViewPager) view;
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			}
		}
		settle();
		for (View view : views(root)) {
			if (view instanceof Button && view.isShown()) {
				view.performClick();
				return;
			}
		}
	}

	private static void print(Activity screen) {
		StringBuilder texts = new StringBuilder();
		for (View view : views(screen.getWindow().getDecorView())) {
			if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
				texts.append(texts.length() == 0 ? "" : " | ").append(((TextView) view).getText());
			}
		}
		System.out.println("== " + screen.getClass().getSimpleName() + ": " + texts);
	}

	private static List<View> views(View root) {
		List<View> all = new ArrayList<View>();
		all.add(root);
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) all.get(i);
				for (int j = 0; j < group.getChildCount(); j++) {
					all.add(group.getChildAt(j));
				}
			}
		}
		return all;
	}
}
