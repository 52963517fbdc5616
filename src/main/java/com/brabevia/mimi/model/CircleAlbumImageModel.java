/*
 * Plain holder of one image's key, address and add time; the key and URL are set separately, and
 * nothing here derives one from the other.
 */
package com.brabevia.mimi.model;

/** An image in a circle album. */
public class CircleAlbumImageModel {

	private String imgKey;
	private String imgUrl;
	private String addTime;

	public String getImgKey() {
		return imgKey;
	}

	public void setImgKey(String imgKey) {
		this.imgKey = imgKey;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
}
