/*
 * Serializable value object holding an album name, a photo count and an int image value, filled by
 * the three-argument constructor or the setters.
 */
package com.brabevia.mimi.fragment;

import java.io.Serializable;

/**
 * 我的相册 listview bean
 *
 */
public class MyAlbumListViewBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String albumName;
	/**
	 * Boxed Integer, so the count can be null, while img is a primitive that defaults to 0.
	 */
	private Integer photoNum;
	private int img;

	public MyAlbumListViewBean() {

	}

	public MyAlbumListViewBean(String albumName, Integer photoNum, int img) {
		super();
		this.albumName = albumName;
		this.photoNum = photoNum;
		this.img = img;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public Integer getPhotoNum() {
		return photoNum;
	}

	public void setPhotoNum(Integer photoNum) {
		this.photoNum = photoNum;
	}

	public int getImg() {
		return img;
	}

	public void setImg(int img) {
		this.img = img;
	}

}
