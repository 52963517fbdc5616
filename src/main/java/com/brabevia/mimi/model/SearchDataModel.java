/*
 * Holds one search hit as four String fields with plain getters and setters and no logic.
 */
package com.brabevia.mimi.model;

/** One search hit (store, circle, activity, combo or product). */
public class SearchDataModel {

	private String searchBoxId;
	private String searchBoxName;
	private String storeName;
	/**
	 * storeType is a String code, so any value can be stored, and nothing checks it against known
	 * types.
	 */
	private String storeType;

	public String getSearchBoxId() {
		return searchBoxId;
	}

	public void setSearchBoxId(String searchBoxId) {
		this.searchBoxId = searchBoxId;
	}

	public String getSearchBoxName() {
		return searchBoxName;
	}

	public void setSearchBoxName(String searchBoxName) {
		this.searchBoxName = searchBoxName;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getStoreType() {
		return storeType;
	}

	public void setStoreType(String storeType) {
		this.storeType = storeType;
	}
}
