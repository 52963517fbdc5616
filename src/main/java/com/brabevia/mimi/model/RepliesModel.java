/*
 * Holds one reply as String fields plus two nested UserModel objects, one for the user who replies
 * and one for the user replied to, with plain accessors.
 */
package com.brabevia.mimi.model;

/** A reply to a trend; replyId "0" marks a direct comment, otherwise repliedUser is the one answered. */
public class RepliesModel {

	private String id;
	private String replyId;
	private String repContent;
	private String repTime;
	/**
	 * repliedUser is set independently of replyId, so nothing here keeps it in step with whether
	 * replyId is "0".
	 */
	private UserModel replyUser;
	private UserModel repliedUser;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getRepContent() {
		return repContent;
	}

	public void setRepContent(String repContent) {
		this.repContent = repContent;
	}

	public void setRepTime(String repTime) {
		this.repTime = repTime;
	}

	public UserModel getReplyUser() {
		return replyUser;
	}

	public void setReplyUser(UserModel replyUser) {
		this.replyUser = replyUser;
	}

	public UserModel getRepliedUser() {
		return repliedUser;
	}

	public void setRepliedUser(UserModel repliedUser) {
		this.repliedUser = repliedUser;
	}
}
