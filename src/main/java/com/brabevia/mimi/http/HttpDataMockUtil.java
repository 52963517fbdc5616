/*
 * Builds GET URLs by appending name=value pairs, and serves canned JSON from raw resources keyed
 * by exact URL for a test mode. Here the test-mode flag is a constant false, so isTestMode always
 * returns false; getTestData still works for any URL listed in TEST_DATA_CONFIG.
 */
package com.brabevia.mimi.http;

import android.content.Context;

import com.brabevia.mimi.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * 用于工程中模拟返回Json数据
 * 
 *这些方法用于模拟在一些条件下的情况
 */
public class HttpDataMockUtil {

	public static final String LOG_TAG_HTTP_REQUEST = "LOG_TAG_HTTP_REQUEST";

	public static final boolean IS_TEST_MODE = false;

	/**
	 * 存放了url及其对应的 json文件 本地资源id的map
	 */
	public static final Map<String, Integer> TEST_DATA_CONFIG = new HashMap<String, Integer>();

	/** 启用配置 (url,json文件的资源id)，用于本地测试数据 */
	static {
		// Keys are looked up with a plain map get, so a request URL must match exactly, including
		// any query string.
		TEST_DATA_CONFIG.put("http://api.example/mobile/default/homeBannerImg",
				R.raw.home_banner_img);
	}

	/**
	 * 根据url加入一些Get请求 的参数
	 * 
	 * @param url
	 * @param paramNames
	 * @param paramValues
	 * @return
	 */
	public static String addGetParam(String url, String[] paramNames,
			String[] paramValues) {

		// A null argument or mismatched array lengths throws a RuntimeException. At least one pair
		// is also expected, because the first one is read without a check.
		if (url == null || paramNames == null || paramValues == null
				|| paramNames.length != paramValues.length) {
			throw new RuntimeException(
					"在往url后追加Get参数的时候出现错误:urlStr=" + url
							+ ",paramNames=" + paramNames + ",paramValues="
							+ paramValues);
		}

		StringBuilder builder = new StringBuilder(url);

		// 处理第一个参数

		if (url.endsWith("?") || url.contains("?")) {
			// Example: "a?x=1" with b=2 gives "a?x=1&b=2", while "a" gives "a?b=2". Names and
			// values are appended as given, without URL encoding.
			builder.append("&");
			builder.append(paramNames[0]).append("=").append(paramValues[0]);
		} else {
			builder.append("?");
			builder.append(paramNames[0]).append("=").append(paramValues[0]);
		}

		for (int i = 1; i < paramNames.length; i++) {
			builder.append("&").append(paramNames[i]).append("=")
					.append(paramValues[i]);
		}
		return builder.toString();
	}

	/**
	 * 根据url加入一些Get请求 的参数
	 * 
	 * @param url
	 * @param paramPairs
	 * @return
	 */
	public static String addGetParam(String url, Map<String, String> paramPairs) {
		String paramNames[] = new String[paramPairs.size()];
		// Parameter order follows the map's key iteration, which a HashMap does not fix.
		paramPairs.keySet().toArray(paramNames);
		String paramValues[] = new String[paramPairs.size()];

		for (int i = 0; i < paramNames.length; i++) {
			String paramName = paramNames[i];
			String paramValue = paramPairs.get(paramName);
			paramValues[i] = paramValue;
		}

		return addGetParam(url, paramNames, paramValues);
	}

	/**
	 * 根据url在raw资源目录下获取固定的对应的Test数据
	 * 
	 * @param context
	 * @param url
	 * @return
	 */
	public static String getTestData(Context context, String url) {
		Integer resId = TEST_DATA_CONFIG.get(url);
		if (resId != null) {
			InputStream is = context.getResources().openRawResource(resId);
			Scanner scanner = new Scanner(is);
			StringBuffer sb = new StringBuffer();
			while (scanner.hasNextLine()) {
				// Lines are joined without separators, which keeps JSON valid but would merge
				// lines of other text.
				sb.append(scanner.nextLine());
			}
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return sb.toString();
		} else {
			// null means the URL has no configured resource.
			return null;
		}
	}

	/**
	 * 获取是否是测试模式
	 * 
	 * @return
	 */
	public static boolean isTestMode() {
		return IS_TEST_MODE;
	}

}
