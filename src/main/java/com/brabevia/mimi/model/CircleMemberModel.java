package com.brabevia.mimi.model;

/** A member of a circle with the member's role and join status. */
public class CircleMemberModel {

	private String id;
	private String nickname;
	private String imgUrl;
	private String sex;
	private String age;
	private String signature;
	private String role;
	private String groupUserStatus;
	private String verifyMsg;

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

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getGroupUserStatus() {
		return groupUserStatus;
	}

	public void setGroupUserStatus(String groupUserStatus) {
		this.groupUserStatus = groupUserStatus;
	}

	public String getVerifyMsg() {
		return verifyMsg;
	}

	public void setVerifyMsg(String verifyMsg) {
		this.verifyMsg = verifyMsg;
	}

	/** The sex as text: "男" for "1", "女" for "0", empty otherwise. */
	public String getSexString() {
		if ("1".equals(sex)) {
			return "男";
		} else if ("0".equals(sex)) {
			return "女";
		}
		return "";
	}
}
