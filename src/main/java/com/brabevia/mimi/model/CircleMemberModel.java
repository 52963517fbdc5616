package com.brabevia.mimi.model;

/** A member of a circle with the member's role and join status. */
public class CircleMemberModel extends UserModel {

	private String groupUserStatus;

	public String getGroupUserStatus() {
		return groupUserStatus;
	}

	public void setGroupUserStatus(String groupUserStatus) {
		this.groupUserStatus = groupUserStatus;
	}
}
