/*
 * Notice about a reply to an invitation, carrying inviter, member, declared text and a confirm
 * value. The type is passed in rather than fixed by this class, and the fields have setters only.
 */
package com.synelix.sdk.im.group;

/**
 * 被邀请者回复邀请.
 */
public class IMInviterJoinGroupReplyMsg extends ECGroupNotice {
	private String inviter;
	private String declared;
	private int confirm;
	private String member;

	public IMInviterJoinGroupReplyMsg(GroupNoticeType type) {
		super(type);
	}

	public void setInviter(String inviter) {
		this.inviter = inviter;
	}

	public void setDeclared(String declared) {
		this.declared = declared;
	}

	public void setConfirm(int confirm) {
		this.confirm = confirm;
	}

	public void setMember(String member) {
		this.member = member;
	}
}
