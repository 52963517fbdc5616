/*
 * Serializable, so an instance can be put into an Intent or Bundle; every field has a plain getter
 * and setter, and nothing is validated or derived, so unset text and arrays read as null and unset
 * ints as 0.
 */
package com.brabevia.mimi.model;

import java.io.Serializable;
import java.util.List;

/** An activity (or one of its leave messages) as listed and shown in detail, with its creator and the product on sale. */
public class ActModelNew implements Serializable {

	private String actId;
	private String actName;
	private String actDesc;
	private String actType;
	private String address;
	/**
	 * Times are text stored as given; no field here is parsed or compared.
	 */
	private String startTime;
	private String endTime;
	private String applyEndTime;
	/**
	 * Current and maximum registrations are Strings; parse them before comparing, since as text
	 * "9" sorts above "10" and a full activity would look open.
	 */
	private String regNumber;
	private String maxRegNumber;
	private String payTypeStr;
	/**
	 * The creator appears as flat fields (id, nickname, head shot) rather than as a nested
	 * UserModel as in ActModel.
	 */
	private String userId;
	private String nickName;
	private String headShot;
	/**
	 * The store and the product on sale are flat fields too; productPrice is text and needs
	 * parsing before any arithmetic.
	 */
	private String storeName;
	private String productId;
	private String productName;
	private String productPrice;
	/**
	 * isJoin is a String while isPay and showBtn are ints, so tests differ in form: equals for
	 * isJoin, == for the other two.
	 */
	private String isJoin;
	private int isPay;
	private int showBtn;
	/**
	 * The button label is held apart from the showBtn flag; nothing here keeps the two consistent.
	 */
	private String showBtnText;
	/**
	 * Images come in three shapes, a list of keys and two string arrays; setters keep what is
	 * passed and getters return that same object, so a caller's edits change this model. The list
	 * assigned must itself be serializable, or serializing this object throws
	 * NotSerializableException.
	 */
	private List<String> actImgKeys;
	private String[] images;
	private String imgKey;
	private String content;
	private String addTime;
	private String[] imageUrls;

	public String getActId() {
		return actId;
	}

	public void setActId(String actId) {
		this.actId = actId;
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

	public String getActType() {
		return actType;
	}

	public void setActType(String actType) {
		this.actType = actType;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getRegNumber() {
		return regNumber;
	}

	public void setRegNumber(String regNumber) {
		this.regNumber = regNumber;
	}

	public String getMaxRegNumber() {
		return maxRegNumber;
	}

	public void setMaxRegNumber(String maxRegNumber) {
		this.maxRegNumber = maxRegNumber;
	}

	public String getPayTypeStr() {
		return payTypeStr;
	}

	public void setPayTypeStr(String payTypeStr) {
		this.payTypeStr = payTypeStr;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadShot() {
		return headShot;
	}

	public void setHeadShot(String headShot) {
		this.headShot = headShot;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public String getIsJoin() {
		return isJoin;
	}

	public void setIsJoin(String isJoin) {
		this.isJoin = isJoin;
	}

	public int getIsPay() {
		return isPay;
	}

	public void setIsPay(int isPay) {
		this.isPay = isPay;
	}

	public int getShowBtn() {
		return showBtn;
	}

	public void setShowBtn(int showBtn) {
		this.showBtn = showBtn;
	}

	public String getShowBtnText() {
		return showBtnText;
	}

	public void setShowBtnText(String showBtnText) {
		this.showBtnText = showBtnText;
	}

	public List<String> getActImgKeys() {
		return actImgKeys;
	}

	public void setActImgKeys(List<String> actImgKeys) {
		this.actImgKeys = actImgKeys;
	}

	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public String getImgKey() {
		return imgKey;
	}

	public void setImgKey(String imgKey) {
		this.imgKey = imgKey;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String[] getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(String[] imageUrls) {
		this.imageUrls = imageUrls;
	}
}
