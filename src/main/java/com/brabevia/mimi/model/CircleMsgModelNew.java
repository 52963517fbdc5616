/*
 * Holds one circle chat message; unlike ChatMsgModel its id is text and the sender is a nested
 * UserModel rather than an isMe flag.
 */
package com.brabevia.mimi.model;

/** A chat message in a circle, with the user who sent it. */
public class CircleMsgModelNew {

	private String id;
	private String content;
	/**
	 * sendTime is kept as text; nothing here parses it or orders messages by it.
	 */
	private String sendTime;
	private UserModel user;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public UserModel getUser() {
		return user;
	}

	public void setUser(UserModel user) {
		this.user = user;
	}
}
