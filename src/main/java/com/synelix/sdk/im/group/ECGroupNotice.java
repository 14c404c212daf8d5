/*
 * Base of the group notices: the type is fixed by the constructor, and the group id is set
 * afterwards. Each subclass adds the fields of its own notice through setters.
 */
package com.synelix.sdk.im.group;

import com.synelix.sdk.core.Response;

/**
 * 群组通知.
 */
public class ECGroupNotice extends Response {

	public enum GroupNoticeType {
		APPLY_JOIN, REPLY_GROUP_APPLY, INVITE, REMOVEMEMBER, QUIT, DISMISS, REPLY_INVITE
	}

	private final GroupNoticeType type;
	private String groupId;

	public ECGroupNotice(GroupNoticeType type) {
		this.type = type;
	}

	public GroupNoticeType getType() {
		return type;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
