/*
 * Adds no fields to ECGroupNotice; the caller supplies the type.
 */
package com.synelix.sdk.im.group;

/**
 * 群组解散.
 */
public class IMGroupDismissMsg extends ECGroupNotice {
	public IMGroupDismissMsg(GroupNoticeType type) {
		super(type);
	}
}
