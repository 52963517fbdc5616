/*
 * Holds one order's data as String fields with plain getters and setters; no method computes a
 * price or checks a status. It is not Serializable, and every field is null until set.
 */
package com.brabevia.mimi.model;

/** An order of the user as listed under "my orders" and shown in the order detail. */
public class MyOrderModel {

	private String id;
	private String orderNo;
	private String storeName;
	/**
	 * storeType is a String code, not an enum, so any text can be stored.
	 */
	private String storeType;
	private String objectId;
	private String objectName;
	private String objectType;
	private String objectImg;
	/**
	 * objectPrice, objectCount, orderPrice and totalPrice are kept as text and never combined
	 * here. Nothing checks that totalPrice matches price times count; for example, a price of "20"
	 * and a count of "3" is not turned into "60".
	 */
	private String objectPrice;
	private String objectCount;
	private String orderPrice;
	private String totalPrice;
	/**
	 * payStatus and isPay are two separate String fields with no rule tying them together in this
	 * class, so each must be set on its own.
	 */
	private String payStatus;
	private String isPay;
	private String addTime;
	/**
	 * settleNo and settleQRCode are stored as plain Strings with no format check.
	 */
	private String settleNo;
	private String settleQRCode;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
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

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getObjectImg() {
		return objectImg;
	}

	public void setObjectImg(String objectImg) {
		this.objectImg = objectImg;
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

	public String getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	public String getIsPay() {
		return isPay;
	}

	public void setIsPay(String isPay) {
		this.isPay = isPay;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getSettleNo() {
		return settleNo;
	}

	public void setSettleNo(String settleNo) {
		this.settleNo = settleNo;
	}

	public String getSettleQRCode() {
		return settleQRCode;
	}

	public void setSettleQRCode(String settleQRCode) {
		this.settleQRCode = settleQRCode;
	}
}
