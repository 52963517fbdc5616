/*
 * Plain data holder: each field has one getter and one setter, nothing is validated or derived,
 * and any field not set stays null.
 */
package com.brabevia.mimi.model;

/** An activity of the older activity screens, with its store, creator and registered users. */
public class ActModel {

	private String id;
	private String actName;
	private String actDesc;
	private String imgUrl;
	private String shareLink;
	/**
	 * The three times are kept as text exactly as set; nothing here parses them or checks that
	 * start precedes end or that the apply deadline comes before the start.
	 */
	private String startTime;
	private String endTime;
	private String applyEndTime;
	private String require;
	/**
	 * The registration count is a String, so callers must parse it before doing arithmetic;
	 * regList is likewise text, not a list of users.
	 */
	private String regNumber;
	private String regList;
	/**
	 * Store and creator are nested objects that the getters hand out by reference, so changes made
	 * through them show in this activity.
	 */
	private StoreModel store;
	private UserModel user;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getActName() {
		return actName;
	}

	public void setActName(String actName) {
		this.actName = actName;
	}

	public String getActDesc() {
		return actDesc;
	}

	public void setActDesc(String actDesc) {
		this.actDesc = actDesc;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getShareLink() {
		return shareLink;
	}

	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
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

	public String getApplyEndTime() {
		return applyEndTime;
	}

	public void setApplyEndTime(String applyEndTime) {
		this.applyEndTime = applyEndTime;
	}

	public String getRequire() {
		return require;
	}

	public void setRequire(String require) {
		this.require = require;
	}

	public String getRegNumber() {
		return regNumber;
	}

	public void setRegNumber(String regNumber) {
		this.regNumber = regNumber;
	}

	public String getRegList() {
		return regList;
	}

	public void setRegList(String regList) {
		this.regList = regList;
	}

	public StoreModel getStore() {
		return store;
	}

	public void setStore(StoreModel store) {
		this.store = store;
	}

	public UserModel getUser() {
		return user;
	}

	public void setUser(UserModel user) {
		this.user = user;
	}
}
