package com.brabevia.mimi.model;

/** The album page of a circle: its albums and the current user, both as JSON text. */
public class CircleAlbumPageModel {

	private String album;
	private String user;

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
