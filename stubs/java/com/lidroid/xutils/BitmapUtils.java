// Replacement of xUtils 2's BitmapUtils: loads images over HTTP on background threads, keeps them in a
// memory cache and shows them on views (or hands them to a BitmapLoadCallBack) on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

	private static final int TIMEOUT = 15 * 1000;
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(5, r -> {
		Thread thread = new Thread(r, "BitmapUtils");
		thread.setDaemon(true);
		return thread;
	});
	/** Shared by all instances, keyed by uri. */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String uri, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	/** The uri each view is loading, so a late result for a view reused for another uri is dropped. Main thread only. */
	private static final Map<View, String> LOADING = new WeakHashMap<View, String>();

	private final Context context;
	private final BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();
	private final Object pauseLock = new Object();
	private boolean paused;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext();
	}

	public void configDefaultLoadingImage(int resId) {
		defaultDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(resId));
	}

	public void configDefaultLoadFailedImage(int resId) {
		defaultDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(resId));
	}

	/** Shows the image at uri on the view: an ImageView's image, another view's background. */
	public <T extends View> void display(T container, String uri) {
		display(container, uri, new DefaultBitmapLoadCallBack<T>());
	}

	/**
	 * A cached bitmap is handed over at once. Otherwise the loading image is shown and the image is
	 * fetched; callBack gets the bitmap, or the load-failed image when uri is empty or the fetch
	 * or decoding fails. Call on the main thread.
	 */
	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		final BitmapDisplayConfig config = defaultDisplayConfig;
		if (TextUtils.isEmpty(uri)) {
			LOADING.remove(container);
			callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
			return;
		}
		Bitmap cached = CACHE.get(uri);
		if (cached != null) {
			LOADING.remove(container);
			callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		LOADING.put(container, uri);
		callBack.setDrawable(container, config.getLoadingDrawable());
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(() -> {
			final Bitmap bitmap = load(uri);
			main.post(() -> {
				if (!uri.equals(LOADING.get(container))) {
					return;
				}
				LOADING.remove(container);
				if (bitmap == null) {
					callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
				} else {
					callBack.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.URI);
				}
			});
		});
	}

	/** Holds back loads that have not started until resumeTask. */
	public void pauseTask() {
		synchronized (pauseLock) {
			paused = true;
		}
	}

	public void resumeTask() {
		synchronized (pauseLock) {
			paused = false;
			pauseLock.notifyAll();
		}
	}

	/** Fetches and decodes the image (cached on success); null on any failure. Runs off the main thread. */
	private Bitmap load(String uri) {
		synchronized (pauseLock) {
			while (paused) {
				try {
					pauseLock.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return null;
				}
			}
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			Bitmap bitmap;
			try (InputStream in = conn.getInputStream()) {
				bitmap = BitmapFactory.decodeStream(in);
			}
			if (bitmap != null) {
				CACHE.put(uri, bitmap);
			}
			return bitmap;
		} catch (IOException | ClassCastException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
