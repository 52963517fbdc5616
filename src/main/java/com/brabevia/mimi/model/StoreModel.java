/*
 * Holds one store's data as String fields plus a list of image addresses, each with a plain getter
 * and setter. It implements Serializable. The String fields serialize as they are, while images
 * serializes only if the List set into it is serializable.
 */
package com.brabevia.mimi.model;

import java.io.Serializable;
import java.util.List;

/** A store (KTV, bar or night club) in the lists, the collection and its detail screen. */
public class StoreModel implements Serializable {

	private String id;
	/**
	 * collectionId is a second id beside id, and nothing here links the two.
	 */
	private String collectionId;
	private String storeName;
	private String storeDesc;
	private String address;
	private String tel;
	/**
	 * price is text, not a number.
	 */
	private String price;
	/**
	 * lat and lng are coordinates kept as text, so parse them before use and expect null when
	 * unset.
	 */
	private String lat;
	private String lng;
	private String detail;
	private String guide;
	private String shareLink;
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

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getStoreDesc() {
		return storeDesc;
	}

	public void setStoreDesc(String storeDesc) {
		this.storeDesc = storeDesc;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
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

	public String getGuide() {
		return guide;
	}

	public void setGuide(String guide) {
		this.guide = guide;
	}

	public String getShareLink() {
		return shareLink;
	}

	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}

	/**
	 * Returns the stored list itself, so changes to it show in this model.
	 */
	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}
}
