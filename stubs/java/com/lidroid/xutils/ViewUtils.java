// Replacement of xUtils 2's ViewUtils: fills the @ViewInject fields of an object with the views found by id.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

	private ViewUtils() {
	}

	/** Injects from the activity's content (call after setContentView). */
	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	/**
	 * Sets every @ViewInject field of the handler's class and of its superclasses (up to the
	 * framework's own classes) to the view with that id under root. A field whose id is not found
	 * under root keeps its value.
	 */
	public static void inject(Object handler, View root) {
		for (Class<?> type = handler.getClass(); type != null && !isFrameworkClass(type); type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject == null) {
					continue;
				}
				View view = root.findViewById(viewInject.value());
				if (view != null) {
					try {
						field.setAccessible(true);
						field.set(handler, view);
					} catch (IllegalAccessException | IllegalArgumentException e) {
						Log.e("ViewUtils", "cannot inject " + type.getName() + "." + field.getName(), e);
					}
				}
			}
		}
	}

	private static boolean isFrameworkClass(Class<?> type) {
		String name = type.getName();
		return name.startsWith("java.") || name.startsWith("android.");
	}
}
