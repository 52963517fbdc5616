package com.brabevia.mimi.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabevia.mimi.model.ActModelNew;

/**
 * Dialog of the activity sign-up: either a result message (setResult) or the activity's product
 * with a quantity picker (setProductValue). Its size is a share of the screen; a negative share
 * leaves that side to its content. The confirm button runs the listener of setOkListner, or just
 * closes the dialog when there is none.
 */
public class DialogLayout extends Dialog {

	private final LinearLayout mContent;
	private final TextView mText;
	private TextView mCount;
	private OnBtnClickListener mOkListener;

	public DialogLayout(Context context, int theme, double widthScale, double heightScale) {
		super(context, theme);
		int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
		mContent = new LinearLayout(context);
		mContent.setOrientation(LinearLayout.VERTICAL);
		mContent.setBackgroundColor(Color.WHITE);
		mContent.setPadding(padding, padding, padding, padding);
		mText = new TextView(context);
		mText.setGravity(Gravity.CENTER);
		mContent.addView(mText);
		Button ok = new Button(context);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOkListener != null) {
					mOkListener.onBtnClicked();
				} else {
					dismiss();
				}
			}
		});
		mContent.addView(ok);
		setContentView(mContent);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		getWindow().setLayout(size(dm.widthPixels, widthScale), size(dm.heightPixels, heightScale));
	}

	private static int size(int screen, double scale) {
		return scale < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (screen * scale);
	}

	/**
	 * Shows a message, e.g. the server's answer to a sign-up.
	 */
	public void setResult(String msg) {
		mText.setText(msg);
	}

	/**
	 * Shows the activity's product and price above a quantity picker that starts at 1 and does
	 * not go below it.
	 */
	public void setProductValue(ActModelNew act) {
		mText.setText("【" + act.getStoreName() + "】" + act.getProductName() + "\n￥" + act.getProductPrice());
		LinearLayout row = new LinearLayout(getContext());
		row.setGravity(Gravity.CENTER);
		Button minus = new Button(getContext());
		minus.setText("-");
		mCount = new TextView(getContext());
		mCount.setText("1");
		mCount.setGravity(Gravity.CENTER);
		mCount.setMinEms(3);
		Button plus = new Button(getContext());
		plus.setText("+");
		minus.setOnClickListener(step(-1));
		plus.setOnClickListener(step(1));
		row.addView(minus);
		row.addView(mCount);
		row.addView(plus);
		// Between the text and the confirm button.
		mContent.addView(row, 1);
	}

	private View.OnClickListener step(final int delta) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCount.setText(String.valueOf(Math.max(1, Integer.parseInt(getValue()) + delta)));
			}
		};
	}

	public void setOkListner(OnBtnClickListener listener) {
		mOkListener = listener;
	}

	/**
	 * The chosen quantity as text, e.g. "2".
	 */
	public String getValue() {
		return mCount.getText().toString();
	}

	/**
	 * Receives the confirm button's click.
	 */
	public interface OnBtnClickListener {
		void onBtnClicked();
	}
}
