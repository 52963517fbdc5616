/*
 * Sets the given title after the base constructor, so it replaces the title the platform dialog
 * would otherwise show.
 */
package com.brabevia.mimi.util;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 带固定标题的日期选择对话框；month从0开始，与Calendar一致
 */
public class CustomDatePickerDialog extends DatePickerDialog {

	public CustomDatePickerDialog(Context context, OnDateSetListener listener, int year,
			int month, int dayOfMonth, String title) {
		super(context, listener, year, month, dayOfMonth);
		setTitle(title);
	}
}
