/*
 * Holds one recommendation as String fields with plain getters and setters; it does no checking
 * and is not Serializable.
 */
package com.brabevia.mimi.model;

/** A recommendation the user made; recordId is the recommended store, combo or product. */
public class RecommendModel {

	/**
	 * id is this entry's own id and is separate from recordId; nothing here links the two.
	 */
	private String id;
	private String recordId;
	private String recordName;
	private String imgUrl;
	/**
	 * price is text, not a number.
	 */
	private String price;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getRecordName() {
		return recordName;
	}

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
