/*
 * Holds one cart item as String fields plus a boolean check-box flag, with plain getters and
 * setters. Nothing here totals or validates the items.
 */
package com.brabevia.mimi.model;

/** An item in the shopping cart; is_chose is the local check-box state. */
public class ShoppingCartModel {

	private String id;
	private String storeName;
	private String storeType;
	private String recordName;
	private String discount;
	/**
	 * count and discount are text, so quantity or price math needs parsing first.
	 */
	private String count;
	private String imgData;
	/**
	 * is_chose is a primitive boolean, so a new item starts unchecked (false).
	 */
	private boolean is_chose;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getRecordName() {
		return recordName;
	}

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getImgData() {
		return imgData;
	}

	public void setImgData(String imgData) {
		this.imgData = imgData;
	}

	/**
	 * The boolean getter is formed from the is prefix plus the field name, giving isIs_chose.
	 */
	public boolean isIs_chose() {
		return is_chose;
	}

	public void setIs_chose(boolean is_chose) {
		this.is_chose = is_chose;
	}
}
