/*
 * Holds one deposited-wine record as Strings with plain getters and setters. Being Serializable,
 * it can travel whole as a Serializable extra in an Intent or Bundle. Nothing is validated, so
 * counts and times stay exactly as the server or caller set them.
 */
package com.brabevia.mimi.model;

import java.io.Serializable;

/** A bottle of wine the user has deposited at a store. */
public class WineModel implements Serializable {

	private String id;
	private String objectName;
	/**
	 * The count is a String, so any numeric check or arithmetic is left to the caller.
	 */
	private String objectCount;
	private String depositTime;
	private String storeName;
	private String address;
	/**
	 * Exposed as getGetNo and setGetNo, the bean names formed from this field name.
	 */
	private String getNo;
	private String qr;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getObjectCount() {
		return objectCount;
	}

	public void setObjectCount(String objectCount) {
		this.objectCount = objectCount;
	}

	public String getDepositTime() {
		return depositTime;
	}

	public void setDepositTime(String depositTime) {
		this.depositTime = depositTime;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getGetNo() {
		return getNo;
	}

	public void setGetNo(String getNo) {
		this.getNo = getNo;
	}

	public String getQr() {
		return qr;
	}

	public void setQr(String qr) {
		this.qr = qr;
	}
}
