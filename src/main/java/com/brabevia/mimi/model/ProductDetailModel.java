/*
 * Holds one product's detail as String fields plus a list of image addresses, each with a plain
 * getter and setter. Nothing is validated or derived, and the class is not Serializable.
 */
package com.brabevia.mimi.model;

import java.util.List;

/** A free-delivery product, in the list and in its detail screen. */
public class ProductDetailModel {

	private String id;
	private String productName;
	private String productDesc;
	private String storeName;
	private String discount;
	private String address;
	private String telPhone;
	/**
	 * lat and lng are coordinates kept as text, so parse them before use and expect null when
	 * unset.
	 */
	private String lat;
	private String lng;
	private String detail;
	private String shareLink;
	/**
	 * endTimeStr is stored as text with no date parsing.
	 */
	private String endTimeStr;
	/**
	 * isOrder is a String, not a boolean, so it is tested by comparing text.
	 */
	private String isOrder;
	/**
	 * images holds whatever list is set, and the getter returns that same list, so changes made
	 * through either side show in the model. It is null until set.
	 */
	private List<String> images;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelPhone() {
		return telPhone;
	}

	public void setTelPhone(String telPhone) {
		this.telPhone = telPhone;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getShareLink() {
		return shareLink;
	}

	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}

	public String getEndTimeStr() {
		return endTimeStr;
	}

	public void setEndTimeStr(String endTimeStr) {
		this.endTimeStr = endTimeStr;
	}

	public String getIsOrder() {
		return isOrder;
	}

	public void setIsOrder(String isOrder) {
		this.isOrder = isOrder;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}
}
