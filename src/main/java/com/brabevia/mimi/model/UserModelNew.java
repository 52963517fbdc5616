/*
 * Mutable holder for one conversation-list entry: the friend's id, nickname, status, image url, a
 * send time and a content text. Each is a String with a plain getter and setter, and nothing is
 * checked or parsed.
 */
package com.brabevia.mimi.model;

/** A friend in the chat conversation list. */
public class UserModelNew {

	private String id;
	private String nickname;
	private String status;
	private String imgUrl;
	/**
	 * Kept as text; no time format is parsed or enforced here.
	 */
	private String sendTime;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
