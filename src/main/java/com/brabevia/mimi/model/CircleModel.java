/*
 * Serializable holder for one circle's data with plain accessors and no checks; it can be put into
 * an Intent or Bundle as long as everything it references can also be serialized.
 */
package com.brabevia.mimi.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** A circle (club), its creator, members and album images. */
public class CircleModel implements Serializable {

	private String id;
	private String groupName;
	private String groupDesc;
	private String groupArea;
	private String groupHeadShot;
	/**
	 * Each album image is a map of text keys to text values rather than a typed object, so readers
	 * look entries up by key and get null for any key a map lacks.
	 */
	private List<Map<String, String>> groupImg;
	private String groupUserRole;
	/**
	 * fans and praiseCount are counts kept as text and need parsing before arithmetic.
	 */
	private String fans;
	private String praiseCount;
	private String storeId;
	private String storeName;
	private String verify;
	/**
	 * isJoin is an int, unlike the text fields around it, so an unset value reads as 0 rather than
	 * null.
	 */
	private int isJoin;
	/**
	 * The creator and the member list are held by reference; both, like the lists and maps above,
	 * must be serializable at runtime or serializing the circle throws NotSerializableException.
	 */
	private UserModel user;
	private List<UserModel> member;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupDesc() {
		return groupDesc;
	}

	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}

	public String getGroupArea() {
		return groupArea;
	}

	public void setGroupArea(String groupArea) {
		this.groupArea = groupArea;
	}

	public String getGroupHeadShot() {
		return groupHeadShot;
	}

	public void setGroupHeadShot(String groupHeadShot) {
		this.groupHeadShot = groupHeadShot;
	}

	public List<Map<String, String>> getGroupImg() {
		return groupImg;
	}

	public void setGroupImg(List<Map<String, String>> groupImg) {
		this.groupImg = groupImg;
	}

	public String getGroupUserRole() {
		return groupUserRole;
	}

	public void setGroupUserRole(String groupUserRole) {
		this.groupUserRole = groupUserRole;
	}

	public String getFans() {
		return fans;
	}

	public void setFans(String fans) {
		this.fans = fans;
	}

	public String getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getVerify() {
		return verify;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}

	public int getIsJoin() {
		return isJoin;
	}

	public void setIsJoin(int isJoin) {
		this.isJoin = isJoin;
	}

	public UserModel getUser() {
		return user;
	}

	public void setUser(UserModel user) {
		this.user = user;
	}

	public List<UserModel> getMember() {
		return member;
	}

	public void setMember(List<UserModel> member) {
		this.member = member;
	}
}
