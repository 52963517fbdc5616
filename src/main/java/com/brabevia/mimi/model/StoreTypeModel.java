package com.brabevia.mimi.model;

import java.io.Serializable;

/** A store type (KTV, bar, ...), also used as circle type. */
public class StoreTypeModel implements Serializable {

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
