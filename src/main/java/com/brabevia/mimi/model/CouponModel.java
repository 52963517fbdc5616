/*
 * Holds one coupon's data as plain fields with a getter and setter each; no method computes,
 * checks or converts anything. It implements Serializable, and since every field is a String, an
 * instance can be serialized whole. Each field stays null until its setter runs.
 */
package com.brabevia.mimi.model;

import java.io.Serializable;

/** A coupon in the user's coupon bag. */
public class CouponModel implements Serializable {

	private String id;
	private String couponTitle;
	private String couponTypeName;
	private String couponDesc;
	private String couponCode;
	/**
	 * cash, discount and maxAmount are money or rate values kept as text. Nothing here parses
	 * them, so callers must handle null or non-numeric text before doing arithmetic.
	 */
	private String cash;
	private String discount;
	private String maxAmount;
	/**
	 * startTime and endTime are stored as given, with no format check and no check that start
	 * comes before end.
	 */
	private String startTime;
	private String endTime;
	private String storeName;
	private String tel;
	private String qr;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCouponTitle() {
		return couponTitle;
	}

	public void setCouponTitle(String couponTitle) {
		this.couponTitle = couponTitle;
	}

	public String getCouponTypeName() {
		return couponTypeName;
	}

	public void setCouponTypeName(String couponTypeName) {
		this.couponTypeName = couponTypeName;
	}

	public String getCouponDesc() {
		return couponDesc;
	}

	public void setCouponDesc(String couponDesc) {
		this.couponDesc = couponDesc;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public String getCash() {
		return cash;
	}

	public void setCash(String cash) {
		this.cash = cash;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getMaxAmount() {
		return maxAmount;
	}

	public void setMaxAmount(String maxAmount) {
		this.maxAmount = maxAmount;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getQr() {
		return qr;
	}

	public void setQr(String qr) {
		this.qr = qr;
	}
}
