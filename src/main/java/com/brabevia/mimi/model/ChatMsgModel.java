package com.brabevia.mimi.model;

/** A chat message between the user and a friend; isMe is 1 for messages the user sent. */
public class ChatMsgModel {

	private int id;
	private String content;
	private String sendTime;
	private int isMe;

	public int getId() {
		return id;
	}

	public void setId(int id) {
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

	public int getIsMe() {
		return isMe;
	}

	public void setIsMe(int isMe) {
		this.isMe = isMe;
	}
}
