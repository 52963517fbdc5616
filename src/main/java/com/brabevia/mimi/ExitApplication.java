package com.brabevia.mimi;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Remembers activities of a flow (ordering, paying, circle pages) so that a later screen can close
 * them all at once with finishAllActivity.
 */
public class ExitApplication {

	private static ExitApplication instance;
	private final List<Activity> activities = new LinkedList<Activity>();

	private ExitApplication() {
	}

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	/**
	 * Each activity is kept once.
	 */
	public void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * Finishes every remembered activity and forgets them.
	 */
	public void finishAllActivity() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
