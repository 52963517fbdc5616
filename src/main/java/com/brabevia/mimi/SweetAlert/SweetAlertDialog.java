/*
 * A white, rounded, vertical panel is built in the constructor, and its views are kept in final
 * fields. The chainable setters only change those views' text and visibility or store listeners.
 * Both buttons send their clicks to this dialog's own onClick, which tells them apart by reference
 * and then calls the stored listener or falls back to closing. Title and content start hidden. The
 * cancel button stays hidden until showCancelButton(true).
 */
package com.brabevia.mimi.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabevia.mimi.util.DisplayUtil;

/**
 * 提示对话框：类型图标（错误/成功/警告，普通类型无图标）、标题、内容、取消和确认按钮。
 * 视图在代码中生成；setter可在show()之前或之后调用，并可链式调用。
 * 确认按钮没有监听器时关闭对话框，取消按钮没有监听器时取消对话框。
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

	/**
	 * Values for alertType. Any value other than the three typed ones, including NORMAL_TYPE,
	 * gives a dialog with no icon.
	 */
	public static final int NORMAL_TYPE = 0;
	public static final int ERROR_TYPE = 1;
	public static final int SUCCESS_TYPE = 2;
	public static final int WARNING_TYPE = 3;

	/**
	 * Receives the dialog itself. Once a listener is set it replaces the default closing, so it
	 * must call dismiss or cancel itself if the dialog should close.
	 */
	public interface OnSweetClickListener {
		public void onClick(SweetAlertDialog sweetAlertDialog);
	}

	private final TextView titleText;
	private final TextView contentText;
	private final Button confirmButton;
	private final Button cancelButton;
	private OnSweetClickListener confirmClickListener;
	private OnSweetClickListener cancelClickListener;

	public SweetAlertDialog(Context context) {
		this(context, NORMAL_TYPE);
	}

	public SweetAlertDialog(Context context, int alertType) {
		super(context);
		// This has to run before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = dp(20);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(padding, padding, padding, padding);
		root.setMinimumWidth(dp(280));
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setCornerRadius(dp(6));
		root.setBackground(background);

		// Null means nothing is added, so an untyped dialog keeps no empty space above the title.
		TextView icon = createIcon(context, alertType);
		if (icon != null) {
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(64), dp(64));
			iconParams.bottomMargin = dp(10);
			root.addView(icon, iconParams);
		}

		titleText = new TextView(context);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		titleText.setTextColor(0xFF575757);
		titleText.setGravity(Gravity.CENTER);
		titleText.setVisibility(View.GONE);
		root.addView(titleText);

		contentText = new TextView(context);
		contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		contentText.setTextColor(0xFF797979);
		contentText.setGravity(Gravity.CENTER);
		contentText.setPadding(0, dp(8), 0, 0);
		contentText.setVisibility(View.GONE);
		root.addView(contentText);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.CENTER);
		buttons.setPadding(0, dp(16), 0, 0);
		// Cancel is added first, so it sits left of confirm when both are shown.
		cancelButton = createButton(context, "取消", 0xFFD0D0D0);
		cancelButton.setVisibility(View.GONE);
		buttons.addView(cancelButton);
		confirmButton = createButton(context, "确定", 0xFFAEDEF4);
		buttons.addView(confirmButton);
		root.addView(buttons);

		setContentView(root);
		// Clears the window's default background, so only root's rounded white shape is visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 类型图标：带色圈的符号；普通类型返回null
	 */
	private TextView createIcon(Context context, int alertType) {
		String symbol;
		int color;
		switch (alertType) {
		case ERROR_TYPE:
			symbol = "\u2715";
			color = 0xFFF27474;
			break;
		case SUCCESS_TYPE:
			symbol = "\u2713";
			color = 0xFFA5DC86;
			break;
		case WARNING_TYPE:
			symbol = "!";
			color = 0xFFF8BB86;
			break;
		default:
			return null;
		}
		// The symbol is drawn as text inside an oval outline 3 dp thick in the type's colour. The
		// constructor gives the view 64 by 64 dp, which makes the oval a circle.
		TextView icon = new TextView(context);
		icon.setText(symbol);
		icon.setTextColor(color);
		icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
		icon.setTypeface(Typeface.DEFAULT_BOLD);
		icon.setGravity(Gravity.CENTER);
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setStroke(dp(3), color);
		icon.setBackground(circle);
		return icon;
	}

	/**
	 * Every button gets this dialog as its click listener, which is why onClick compares
	 * references. The height is fixed at 40 dp, the width is at least 90 dp, and there are 8 dp of
	 * margin on each side.
	 */
	private Button createButton(Context context, String text, int color) {
		Button button = new Button(context);
		button.setText(text);
		button.setTextColor(Color.WHITE);
		GradientDrawable background = new GradientDrawable();
		background.setColor(color);
		background.setCornerRadius(dp(5));
		button.setBackground(background);
		button.setMinWidth(dp(90));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, dp(40));
		params.leftMargin = params.rightMargin = dp(8);
		button.setLayoutParams(params);
		button.setOnClickListener(this);
		return button;
	}

	private int dp(float value) {
		return DisplayUtil.dip2px(getContext(), value);
	}

	public SweetAlertDialog setTitleText(String text) {
		titleText.setText(text);
		titleText.setVisibility(text == null ? View.GONE : View.VISIBLE);
		return this;
	}

	/**
	 * Only null hides the view. An empty string keeps it visible, together with its 8 dp top
	 * padding.
	 */
	public SweetAlertDialog setContentText(String text) {
		contentText.setText(text);
		contentText.setVisibility(text == null ? View.GONE : View.VISIBLE);
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		confirmButton.setText(text);
		return this;
	}

	public SweetAlertDialog setCancelText(String text) {
		cancelButton.setText(text);
		return this;
	}

	public SweetAlertDialog showCancelButton(boolean show) {
		cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		confirmClickListener = listener;
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		cancelClickListener = listener;
		return this;
	}

	@Override
	public void onClick(View v) {
		// Any view that is not the confirm button is treated as cancel, since only the two buttons
		// use this listener.
		if (v == confirmButton) {
			if (confirmClickListener != null) {
				confirmClickListener.onClick(this);
			} else {
				// dismiss closes the dialog without firing its OnCancelListener, while cancel()
				// below fires that listener before closing.
				dismiss();
			}
		} else if (cancelClickListener != null) {
			cancelClickListener.onClick(this);
		} else {
			cancel();
		}
	}
}
