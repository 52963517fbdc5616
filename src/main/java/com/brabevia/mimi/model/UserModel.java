/*
 * Holds one user's data in a single wide set of fields shared by the profile, list-entry and trend
 * cases, so in any one use most fields stay null. Apart from plain getters and setters,
 * getSexString maps the sex code to a label and getShowName picks the name to display. It
 * implements Serializable. Every field is a String, a String array or a boolean, so an instance
 * serializes whole.
 */
package com.brabevia.mimi.model;

import java.io.Serializable;

/** A user: the logged-in user's profile, another user's detail, a list entry, or a trend (dynamic) the user posted with its replies and praises. */
public class UserModel implements Serializable {

	/**
	 * id and userId are two separate id fields, and nothing here keeps them equal.
	 */
	private String id;
	private String userId;
	private String userName;
	private String nickname;
	private String phone;
	private String email;
	/**
	 * token is kept as a plain String with the rest of the profile, and it is written out whenever
	 * the object is serialized.
	 */
	private String token;
	/**
	 * headShot, imgUrl and imgKey are three separate image fields, and none is derived from
	 * another.
	 */
	private String headShot;
	private String imgUrl;
	private String imgKey;
	/**
	 * imgUrls is the only array. The getter returns the stored array itself, so writing into it
	 * changes this model.
	 */
	private String[] imgUrls;
	/**
	 * sex holds a text code, which getSexString below turns into a label.
	 */
	private String sex;
	/**
	 * age, distance, mimiCount and redCount are numbers kept as text, so they may be null or not
	 * numeric.
	 */
	private String age;
	/**
	 * birthday is stored as text with no date parsing, and nothing here keeps it in step with age.
	 */
	private String birthday;
	private String signature;
	private String school;
	private String qq;
	private String wx;
	private String mm;
	private String alipay;
	private String userTag;
	private String distance;
	private String relation;
	/**
	 * role, relation and enrollStatus are String codes, and no allowed values are checked here.
	 */
	private String role;
	private String enrollStatus;
	private String verifyMsg;
	/**
	 * isAdd, isMarketer and isSetPay are String flags, not booleans, so they are tested by
	 * comparing text.
	 */
	private String isAdd;
	private String isMarketer;
	private String isSetPay;
	private String mimiAccount;
	private String mimiCount;
	private String redCount;
	private String spreadQr;
	private String spreadUrl;
	private String content;
	private String time;
	/**
	 * replies and praiseUsers each hold one String rather than a list, so they are not split into
	 * items here.
	 */
	private String replies;
	private String praiseUsers;
	/**
	 * This is a primitive boolean, so every new instance starts unselected (false).
	 */
	private boolean selectedInListView;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getHeadShot() {
		return headShot;
	}

	public void setHeadShot(String headShot) {
		this.headShot = headShot;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getImgKey() {
		return imgKey;
	}

	public void setImgKey(String imgKey) {
		this.imgKey = imgKey;
	}

	public String[] getImgUrls() {
		return imgUrls;
	}

	public void setImgUrls(String[] imgUrls) {
		this.imgUrls = imgUrls;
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

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWx() {
		return wx;
	}

	public void setWx(String wx) {
		this.wx = wx;
	}

	public String getMm() {
		return mm;
	}

	public void setMm(String mm) {
		this.mm = mm;
	}

	public String getAlipay() {
		return alipay;
	}

	public void setAlipay(String alipay) {
		this.alipay = alipay;
	}

	public String getUserTag() {
		return userTag;
	}

	public void setUserTag(String userTag) {
		this.userTag = userTag;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getEnrollStatus() {
		return enrollStatus;
	}

	public void setEnrollStatus(String enrollStatus) {
		this.enrollStatus = enrollStatus;
	}

	public String getVerifyMsg() {
		return verifyMsg;
	}

	public void setVerifyMsg(String verifyMsg) {
		this.verifyMsg = verifyMsg;
	}

	public String getIsAdd() {
		return isAdd;
	}

	public void setIsAdd(String isAdd) {
		this.isAdd = isAdd;
	}

	public String getIsMarketer() {
		return isMarketer;
	}

	public void setIsMarketer(String isMarketer) {
		this.isMarketer = isMarketer;
	}

	public String getIsSetPay() {
		return isSetPay;
	}

	public void setIsSetPay(String isSetPay) {
		this.isSetPay = isSetPay;
	}

	public String getMimiAccount() {
		return mimiAccount;
	}

	public void setMimiAccount(String mimiAccount) {
		this.mimiAccount = mimiAccount;
	}

	public String getMimiCount() {
		return mimiCount;
	}

	public void setMimiCount(String mimiCount) {
		this.mimiCount = mimiCount;
	}

	public String getRedCount() {
		return redCount;
	}

	public void setRedCount(String redCount) {
		this.redCount = redCount;
	}

	public String getSpreadQr() {
		return spreadQr;
	}

	public void setSpreadQr(String spreadQr) {
		this.spreadQr = spreadQr;
	}

	public String getSpreadUrl() {
		return spreadUrl;
	}

	public void setSpreadUrl(String spreadUrl) {
		this.spreadUrl = spreadUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getReplies() {
		return replies;
	}

	public void setReplies(String replies) {
		this.replies = replies;
	}

	public String getPraiseUsers() {
		return praiseUsers;
	}

	public void setPraiseUsers(String praiseUsers) {
		this.praiseUsers = praiseUsers;
	}

	public boolean isSelectedInListView() {
		return selectedInListView;
	}

	public void setSelectedInListView(boolean selectedInListView) {
		this.selectedInListView = selectedInListView;
	}

	/** The sex as text: "男" for "1", "女" for "0", empty otherwise. */
	public String getSexString() {
		// Calling equals on the literal keeps a null sex from throwing; null then falls through to
		// the last return like any other unknown code.
		if ("1".equals(sex)) {
			return "男";
		} else if ("0".equals(sex)) {
			return "女";
		}
		return "";
	}

	/** The name shown for the user: the nickname, or the user name when no nickname is set. */
	public String getShowName() {
		// Only null or length 0 counts as no nickname, so a nickname of " " is shown as it is. If
		// both are unset, the result is null. For example, nickname null and userName "abc" gives
		// "abc".
		return nickname == null || nickname.length() == 0 ? userName : nickname;
	}
}
