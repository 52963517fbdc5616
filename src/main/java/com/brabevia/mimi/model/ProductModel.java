/*
 * Holds one product's data as String fields plus a list of image addresses, each with a plain
 * getter and setter. It implements Serializable. Every field is a String except images, and images
 * serializes only if the List object set into it does.
 */
package com.brabevia.mimi.model;

import java.io.Serializable;
import java.util.List;

/** A product of a store, in the product lists, the collection and its detail screen. */
public class ProductModel implements Serializable {

	private String id;
	/**
	 * collectionId is a second id field, distinct from id; the two are never compared or linked
	 * here.
	 */
	private String collectionId;
	private String productName;
	private String storeName;
	private String imgUrl;
	private String discount;
	/**
	 * price, discount and orderCount are numbers kept as text, so they may be null or not numeric.
	 */
	private String price;
	private String orderCount;
	/**
	 * useCoupon and isOrder are String flags rather than booleans.
	 */
	private String useCoupon;
	/**
	 * commissionString is stored as given, with no formatting applied here.
	 */
	private String commissionString;
	private String isOrder;
	private String detail;
	private String productGuide;
	private String shareLink;
	/**
	 * If images is set to a list that is not serializable, serializing the product throws
	 * NotSerializableException. The getter returns this same list, not a copy.
	 */
	private List<String> images;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(String collectionId) {
		this.collectionId = collectionId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(String orderCount) {
		this.orderCount = orderCount;
	}

	public String getUseCoupon() {
		return useCoupon;
	}

	public void setUseCoupon(String useCoupon) {
		this.useCoupon = useCoupon;
	}

	public String getCommissionString() {
		return commissionString;
	}

	public void setCommissionString(String commissionString) {
		this.commissionString = commissionString;
	}

	public String getIsOrder() {
		return isOrder;
	}

	public void setIsOrder(String isOrder) {
		this.isOrder = isOrder;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getProductGuide() {
		return productGuide;
	}

	public void setProductGuide(String productGuide) {
		this.productGuide = productGuide;
	}

	public String getShareLink() {
		return shareLink;
	}

	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}
}
