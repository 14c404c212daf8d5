/*
 * Quit notice carrying the member; the caller passes the type.
 */
package com.synelix.sdk.im.group;

/**
 * 成员退出群组.
 */
public class IMQuitGroupMsg extends ECGroupNotice {
	private String member;

	public IMQuitGroupMsg(GroupNoticeType type) {
		super(type);
	}

	public void setMember(String member) {
		this.member = member;
	}
}
