/*
 * Id, name and image of one group, held as text with plain accessors; sortImg is stored as given
 * and never loaded or checked here.
 */
package com.brabevia.mimi.model;

/** A member group (sort) of a circle. */
public class CircleSortModel {

	private String id;
	private String sortName;
	private String sortImg;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public String getSortImg() {
		return sortImg;
	}

	public void setSortImg(String sortImg) {
		this.sortImg = sortImg;
	}
}
