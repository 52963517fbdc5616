/*
 * Base for recommendation list fragments: it inflates old_recommend_list, injects views, and keeps
 * the userId extra from the host activity's intent. Subclasses share the global BitmapUtils and a
 * circle field they fill themselves.
 */
package com.brabevia.mimi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.model.CircleModel;

public abstract class MyRecommendBaseFragment extends BaseListFragment {
	public static final String TAG_ARG_CIRCLE = "TAG_ARG_CIRCLE";
	protected BitmapUtils bitmapUtils = MiMiApplication
			.getGlobalBitmapUtils();
	protected CircleModel circle;
	protected String userId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.old_recommend_list, null);
		ViewUtils.inject(this, view);
		// Read on each view creation and null when the intent has no such extra.
		userId = getActivity().getIntent().getStringExtra("userId");
		return view;
	}
}
