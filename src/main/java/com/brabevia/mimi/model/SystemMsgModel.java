/*
 * Holds one system message as five String fields with plain getters and setters; it has no logic
 * and is not Serializable.
 */
package com.brabevia.mimi.model;

/** A system message; status "0" is unread, msgType "1" is a circle invitation. */
public class SystemMsgModel {

	private String id;
	private String msgType;
	private String content;
	private String addTime;
	/**
	 * status and msgType are String codes, and this class checks neither against any set of
	 * values.
	 */
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
