package com.brabevia.mimi.ui;

import android.support.v4.app.Fragment;

import com.brabevia.mimi.fragment.FindFragment;

/**
 * Nearby (find) tab shown inside MainActivity, holding FindFragment, hosted as the home tab is.
 */
public class FindActivity extends IndexActivity {

	@Override
	protected Fragment newTabFragment() {
		return new FindFragment();
	}
}
