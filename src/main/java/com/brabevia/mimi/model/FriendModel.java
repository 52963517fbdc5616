/*
 * Carries one related user's data as String fields with plain getters and setters, and does no
 * checking or conversion. It implements Serializable, and with only String fields an instance
 * serializes whole; each field is null until set.
 */
package com.brabevia.mimi.model;

import java.io.Serializable;

/** A friend, followed user, fan or blacklisted user of the current user. */
public class FriendModel implements Serializable {

	private String friendId;
	private String friendName;
	private String friendPhone;
	private String imgUrl;
	private String sex;
	/**
	 * age and distance are numbers kept as text, so parse them with care, as they may be null or
	 * not numeric.
	 */
	private String age;
	private String signature;
	private String distance;
	/**
	 * online is a String, not a boolean, so testing it means comparing text.
	 */
	private String online;

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public String getFriendPhone() {
		return friendPhone;
	}

	public void setFriendPhone(String friendPhone) {
		this.friendPhone = friendPhone;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}
}
