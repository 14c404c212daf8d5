/*
 * Notice of an admin's invitation, carrying admin, declared text and a confirm value. The caller
 * passes the type, and the fields have setters only.
 */
package com.synelix.sdk.im.group;

/**
 * 管理员邀请加入群组.
 */
public class IMInviterMsg extends ECGroupNotice {
	private String admin;
	private int confirm;
	private String declared;

	public IMInviterMsg(GroupNoticeType type) {
		super(type);
	}

	public void setAdmin(String admin) {
		this.admin = admin;
	}

	public void setConfirm(int confirm) {
		this.confirm = confirm;
	}

	public void setDeclared(String declared) {
		this.declared = declared;
	}
}
