/*
 * Holds a placed order's id, store, item name, price and count as String fields with plain getters
 * and setters; it is not Serializable.
 */
package com.brabevia.mimi.model;

/** An order as returned when it is placed or about to be paid or refunded. */
public class PayOrderModel {

	private String orderId;
	private String storeName;
	private String objectName;
	/**
	 * objectPrice and objectCount are text, and no total is computed here, so anything that needs
	 * a total must parse both.
	 */
	private String objectPrice;
	private String objectCount;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getObjectPrice() {
		return objectPrice;
	}

	public void setObjectPrice(String objectPrice) {
		this.objectPrice = objectPrice;
	}

	public String getObjectCount() {
		return objectCount;
	}

	public void setObjectCount(String objectCount) {
		this.objectCount = objectCount;
	}
}
