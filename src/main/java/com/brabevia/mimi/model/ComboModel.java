/*
 * Plain holder of a combo's data with a getter and setter per field and no checks; unlike several
 * other models it is not Serializable, so it cannot go into an Intent or Bundle as a Serializable.
 */
package com.brabevia.mimi.model;

import java.util.List;

/** A combo (package deal) of a store, in the lists and its detail screen. */
public class ComboModel {

	/**
	 * id and collectionId are set independently and nothing here keeps them related.
	 */
	private String id;
	private String collectionId;
	private String comboName;
	private String comboDesc;
	private String storeName;
	/**
	 * discount is text, so any sum or comparison needs parsing first; a null or empty value makes
	 * Float.parseFloat throw.
	 */
	private String discount;
	private String address;
	private String telPhone;
	/**
	 * Coordinates are strings; parse both before use, for example with Double.parseDouble, and
	 * expect null when never set.
	 */
	private String lat;
	private String lng;
	private String detail;
	private String comboGuide;
	private String comment;
	/**
	 * isOrder is a text flag, so test it with equals rather than ==, which compares references.
	 */
	private String isOrder;
	private String shareLink;
	/**
	 * The image list is stored and returned by reference, so a caller that changes it changes this
	 * combo.
	 */
	private List<String> images;
	/**
	 * The booked room is a nested object and is null when never set, so readers check it before
	 * using its fields.
	 */
	private RoomInfo roomInfo;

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

	public String getComboName() {
		return comboName;
	}

	public void setComboName(String comboName) {
		this.comboName = comboName;
	}

	public String getComboDesc() {
		return comboDesc;
	}

	public void setComboDesc(String comboDesc) {
		this.comboDesc = comboDesc;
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

	public String getComboGuide() {
		return comboGuide;
	}

	public void setComboGuide(String comboGuide) {
		this.comboGuide = comboGuide;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getIsOrder() {
		return isOrder;
	}

	public void setIsOrder(String isOrder) {
		this.isOrder = isOrder;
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

	public RoomInfo getRoomInfo() {
		return roomInfo;
	}

	public void setRoomInfo(RoomInfo roomInfo) {
		this.roomInfo = roomInfo;
	}

	/** The room a combo books. */
	public static class RoomInfo {

		/**
		 * RoomInfo is a static nested class, so it is built without a ComboModel, as in new
		 * ComboModel.RoomInfo(), and it is not Serializable either.
		 */
		private String roomId;
		private String roomType;
		private String roomDesc;
		/**
		 * customerTime and customerTimeBucket are two separate text values; nothing here parses
		 * them or keeps them consistent.
		 */
		private String customerTime;
		private String customerTimeBucket;

		public String getRoomId() {
			return roomId;
		}

		public void setRoomId(String roomId) {
			this.roomId = roomId;
		}

		public String getRoomType() {
			return roomType;
		}

		public void setRoomType(String roomType) {
			this.roomType = roomType;
		}

		public String getRoomDesc() {
			return roomDesc;
		}

		public void setRoomDesc(String roomDesc) {
			this.roomDesc = roomDesc;
		}

		public String getCustomerTime() {
			return customerTime;
		}

		public void setCustomerTime(String customerTime) {
			this.customerTime = customerTime;
		}

		public String getCustomerTimeBucket() {
			return customerTimeBucket;
		}

		public void setCustomerTimeBucket(String customerTimeBucket) {
			this.customerTimeBucket = customerTimeBucket;
		}
	}
}
