/*
 * Removal notice carrying the member; the caller passes the type.
 */
package com.synelix.sdk.im.group;

/**
 * 成员被移出群组.
 */
public class IMRemoveMemeberMsg extends ECGroupNotice {
	private String member;

	public IMRemoveMemeberMsg(GroupNoticeType type) {
		super(type);
	}

	public void setMember(String member) {
		this.member = member;
	}
}
