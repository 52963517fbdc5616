/*
 * Static helpers; the phone pattern is compiled once and reused by every check.
 */
package com.brabevia.mimi.util;

import java.util.regex.Pattern;

public class BaseUtil {

	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 是否为手机号：11位数字，以1开头，第二位为3到9
	 */
	public static boolean isphone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}
}
