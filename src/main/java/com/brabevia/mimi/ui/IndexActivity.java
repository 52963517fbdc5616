package com.brabevia.mimi.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.brabevia.mimi.fragment.IndexFragmentNew;

/**
 * Home tab shown inside MainActivity, holding IndexFragmentNew; FindActivity hosts its own tab the
 * same way. Back returns to the home tab and the MENU key is consumed.
 */
public class IndexActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, newTabFragment()).commit();
		}
	}

	protected Fragment newTabFragment() {
		return new IndexFragmentNew();
	}

	@Override
	public void onBackPressed() {
		MainActivity.setCurrSelectionByIndex(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
