/*
 * Holds one room type or time slot as plain fields with getters and setters; nothing is validated
 * or derived, and the class is not Serializable.
 */
package com.brabevia.mimi.model;

/** A KTV room type, or one of its time slots with price and maximum hours. */
public class KTVRoomModel {

	private String id;
	private String typeName;
	private String timeId;
	private String timeName;
	private String time;
	private String price;
	/**
	 * timeNumber is the one int field, so it reads 0 until set while the String fields read null;
	 * a 0 cannot be told apart from an unset value.
	 */
	private int timeNumber;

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

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	public String getTimeName() {
		return timeName;
	}

	public void setTimeName(String timeName) {
		this.timeName = timeName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getTimeNumber() {
		return timeNumber;
	}

	public void setTimeNumber(int timeNumber) {
		this.timeNumber = timeNumber;
	}
}
