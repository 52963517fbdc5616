package com.brabevia.mimi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Shows one fragment filling the screen. The fragment is named by the "FRAGMENT_CLASS_NAME" extra
 * (Class.getName()). Its arguments are all the intent's extras with the Bundle under
 * "FRAGMENT_ARGUMENTS" merged in, so a fragment may read a value either from getArguments() or
 * from getActivity().getIntent().
 */
public class FragmentContainerActivity extends FragmentActivity {

	private static final String EXTRA_FRAGMENT_CLASS_NAME = "FRAGMENT_CLASS_NAME";
	private static final String EXTRA_FRAGMENT_ARGUMENTS = "FRAGMENT_ARGUMENTS";

	public static Intent getFragmentContainerActivityIntent(Context context, Class<?> fragmentClass) {
		Intent intent = new Intent(context, FragmentContainerActivity.class);
		intent.putExtra(EXTRA_FRAGMENT_CLASS_NAME, fragmentClass.getName());
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			Bundle args = new Bundle(intent.getExtras());
			Bundle fragmentArgs = intent.getBundleExtra(EXTRA_FRAGMENT_ARGUMENTS);
			if (fragmentArgs != null) {
				args.putAll(fragmentArgs);
			}
			Fragment fragment = Fragment.instantiate(this,
					intent.getStringExtra(EXTRA_FRAGMENT_CLASS_NAME), args);
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, fragment).commit();
		}
	}
}
