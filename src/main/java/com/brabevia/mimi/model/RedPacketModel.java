/*
 * Holds one red packet or order entry as String fields with plain getters and setters; it computes
 * nothing and is not Serializable.
 */
package com.brabevia.mimi.model;

/** A red packet earned from an order, or the order info shown when evaluating it. */
public class RedPacketModel {

	private String id;
	private String nickname;
	private String imgUrl;
	private String objectName;
	/**
	 * objectPrice, orderPrice and commPrice are money values kept as text. No field is derived
	 * from another, so commPrice is never computed from orderPrice here.
	 */
	private String objectPrice;
	private String orderPrice;
	private String commPrice;
	/**
	 * addTime is stored as given, without date parsing.
	 */
	private String addTime;
	/**
	 * status is a String code, and this class defines no set of allowed values for it.
	 */
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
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

	public String getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	public String getCommPrice() {
		return commPrice;
	}

	public void setCommPrice(String commPrice) {
		this.commPrice = commPrice;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
