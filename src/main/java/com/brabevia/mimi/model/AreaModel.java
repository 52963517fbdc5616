/*
 * Serializable so that a CityModel holding these in its list can itself be serialized; it holds
 * only an id and a name.
 */
package com.brabevia.mimi.model;

import java.io.Serializable;

/** A district of a city. */
public class AreaModel implements Serializable {

	private String id;
	private String areaName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
}
