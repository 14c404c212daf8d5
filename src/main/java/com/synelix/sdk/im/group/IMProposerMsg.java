/*
 * Notice of a request to join, carrying proposer, creation time as a long and declared text. The
 * type comes from the caller, and the fields have setters only.
 */
package com.synelix.sdk.im.group;

/**
 * 申请加入群组.
 */
public class IMProposerMsg extends ECGroupNotice {
	private String proposer;
	private long dateCreated;
	private String declared;

	public IMProposerMsg(GroupNoticeType type) {
		super(type);
	}

	public void setProposer(String proposer) {
		this.proposer = proposer;
	}

	public void setDateCreated(long dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setDeclared(String declared) {
		this.declared = declared;
	}
}
