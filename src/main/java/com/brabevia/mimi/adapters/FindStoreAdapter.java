package com.brabevia.mimi.adapters;

import android.content.Context;

import com.brabevia.mimi.model.StoreModel;

import java.util.List;

/**
 * Stores of the find screen; the rows are those of StoreAdapter.
 */
public class FindStoreAdapter extends StoreAdapter {

	public FindStoreAdapter(Context context, List<StoreModel> list) {
		super(context, list);
	}
}
