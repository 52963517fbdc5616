/*
 * Serializable city with its districts; the district list is returned by reference, and it must be
 * a serializable list for the city to serialize, which its AreaModel entries allow.
 */
package com.brabevia.mimi.model;

import java.io.Serializable;
import java.util.List;

/** A city and its districts. */
public class CityModel implements Serializable {

	private String id;
	private String cityName;
	private List<AreaModel> area;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public List<AreaModel> getArea() {
		return area;
	}

	public void setArea(List<AreaModel> area) {
		this.area = area;
	}
}
