/*
 * count is a public field with no getter or setter, so it is read and written directly and starts
 * at 0; selected starts false.
 */
package com.brabevia.mimi.model;

/** An item in the shopping cart; count and the selection state are kept locally. */
public class CartModel {

	private String id;
	private String recordName;
	private String imgData;
	/**
	 * Prices are doubles, so sums over several items can carry binary rounding error, such as 0.1
	 * + 0.2 giving 0.30000000000000004; format them before showing.
	 */
	private double discount;
	private double totalPrice;
	public int count;
	private boolean selected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRecordName() {
		return recordName;
	}

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}

	public String getImgData() {
		return imgData;
	}

	public void setImgData(String imgData) {
		this.imgData = imgData;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
