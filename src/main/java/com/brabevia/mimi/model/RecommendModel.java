package com.brabevia.mimi.model;

/** A recommendation the user made; recordId is the recommended store, combo or product. */
public class RecommendModel {

	private String id;
	private String recordId;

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
}
