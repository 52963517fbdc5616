/*
 * Shows the test_jpush layout and looks up its text view.
 */
package com.brabevia.mimi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.brabevia.mimi.R;

public class TestJPush extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_jpush);
		TextView tv = (TextView) findViewById(R.id.textView1);
	}
}
