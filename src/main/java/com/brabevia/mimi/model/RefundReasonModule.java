package com.brabevia.mimi.model;

/** A refund reason the user can pick (id "14" is the free-text "other" reason). */
public class RefundReasonModule {

	private String id;
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
