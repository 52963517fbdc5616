/*
 * Checks whether a string is shaped like an email address using one precompiled regular
 * expression.
 */
package com.brabevia.mimi.util;

import java.util.regex.Pattern;

public class ParsUtil {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * 校验邮箱地址格式
	 */
	public static boolean ParseEmail(String email) {
		// Null returns false, and matches() requires the whole string to fit the pattern.
		return email != null && EMAIL.matcher(email).matches();
	}
}
