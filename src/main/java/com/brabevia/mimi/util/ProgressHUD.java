/*
 * Builds a loading dialog wholly in code and shows it from one static factory; the private
 * constructor leaves show as the only way to get one. The content is a vertical column of bar and
 * text on a dark rounded box, sized in dp through DisplayUtil.dip2px. The window background is
 * made transparent so only that box is seen.
 */
package com.brabevia.mimi.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brabevia.mimi.R;

/**
 * 加载中对话框：半透明深色圆角框，里面一个转圈的进度条和一行提示文字
 */
public class ProgressHUD extends Dialog {

	private ProgressHUD(Context context) {
		super(context);
	}

	/**
	 * 创建并显示加载对话框；message为空时只显示进度条
	 */
	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable, OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context);
		// Window features must be requested before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		int padding = DisplayUtil.dip2px(context, 16);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		layout.setMinimumWidth(DisplayUtil.dip2px(context, 100));
		GradientDrawable background = new GradientDrawable();
		// Alpha 0xCC makes the black about 80% opaque.
		background.setColor(0xCC000000);
		background.setCornerRadius(DisplayUtil.dip2px(context, 8));
		layout.setBackground(background);

		ProgressBar progressBar = new ProgressBar(context, null, 0, R.style.ProgressHud);
		progressBar.setIndeterminate(indeterminate);
		layout.addView(progressBar);

		TextView text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setPadding(0, padding / 2, 0, 0);
		if (TextUtils.isEmpty(message)) {
			// GONE rather than INVISIBLE, so an empty message leaves no gap below the bar.
			text.setVisibility(View.GONE);
		} else {
			text.setText(message);
		}
		layout.addView(text);

		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.CENTER);
		// Only a light dim behind the box.
		window.setDimAmount(0.2f);
		dialog.show();
		return dialog;
	}
}
