package com.brabevia.mimi.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.brabevia.mimi.fragment.LoadingFragment;

/**
 * Launcher: shows LoadingFragment, which logs in and opens the guide or the main screen.
 */
public class LoadingActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new LoadingFragment()).commit();
		}
	}
}
