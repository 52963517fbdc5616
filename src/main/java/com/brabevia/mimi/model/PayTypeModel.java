package com.brabevia.mimi.model;

/** A payment type by which activities can be filtered (id "0" stands for any). */
public class PayTypeModel {

	private String id;
	private String typeName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
