package com.brabevia.mimi.adapters;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Album pictures on the circle detail screen, one cell each; every picture comes as a map whose
 * "imgUrl" entry is its address.
 */
public class FuckCircleDetailAdapter extends GridImagesAdapter {

	public FuckCircleDetailAdapter(Context context, List<Map<String, String>> images) {
		super(toUrls(images), context);
	}

	private static String[] toUrls(List<Map<String, String>> images) {
		String[] urls = new String[images.size()];
		for (int i = 0; i < urls.length; i++) {
			urls[i] = images.get(i).get("imgUrl");
		}
		return urls;
	}
}
