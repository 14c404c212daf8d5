/*
 * Notice of an admin's answer to a join request, carrying admin, member and a confirm value. The
 * caller passes the type, and the fields have setters only.
 */
package com.synelix.sdk.im.group;

/**
 * 管理员回复加入申请.
 */
public class IMReplyGroupApplyMsg extends ECGroupNotice {
	private String admin;
	private int confirm;
	private String member;

	public IMReplyGroupApplyMsg(GroupNoticeType type) {
		super(type);
	}

	public void setAdmin(String admin) {
		this.admin = admin;
	}

	public void setConfirm(int confirm) {
		this.confirm = confirm;
	}

	public void setMember(String member) {
		this.member = member;
	}
}
