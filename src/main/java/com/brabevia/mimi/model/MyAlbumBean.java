/*
 * Holds one album's id, name, image count and cover image as String fields with plain getters and
 * setters.
 */
package com.brabevia.mimi.model;

/** An album of the user or a circle. */
public class MyAlbumBean {

	private String id;
	private String albumName;
	/**
	 * imgCount is a count kept as text, so it may be null or not numeric.
	 */
	private String imgCount;
	private String imgUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getImgCount() {
		return imgCount;
	}

	public void setImgCount(String imgCount) {
		this.imgCount = imgCount;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
