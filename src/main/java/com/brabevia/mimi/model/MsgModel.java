/*
 * Holds one message as String fields with plain getters and setters. No logic here decides the
 * redirect; the fields only carry what was set. It is not Serializable.
 */
package com.brabevia.mimi.model;

/** A message in the user's message lists, with where it redirects to. */
public class MsgModel {

	private String id;
	private String typeName;
	private String content;
	private String sendTime;
	private String status;
	/**
	 * isRedirect is a String, not a boolean, so testing it means comparing text, and it may be
	 * null.
	 */
	private String isRedirect;
	private String redirectTag;
	/**
	 * redirectUrl is stored as given, and nothing here checks that it is well formed.
	 */
	private String redirectUrl;
	/**
	 * objectId is a bare String id with no link kept to any other model here.
	 */
	private String objectId;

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIsRedirect() {
		return isRedirect;
	}

	public void setIsRedirect(String isRedirect) {
		this.isRedirect = isRedirect;
	}

	public String getRedirectTag() {
		return redirectTag;
	}

	public void setRedirectTag(String redirectTag) {
		this.redirectTag = redirectTag;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
}
