/*
 * Shows roleNames[which] in targetText, clears dialogShowing, resets allContacts to true and calls
 * updateContactText. Only the label text records which role was chosen.
 */
package com.garsania.functions.message;

import android.content.DialogInterface;

/**
 * 选择发送对象
 */
class PublishSchoolNoticeOptionPickListener implements
		DialogInterface.OnClickListener {

	final PublishSchoolNoticeActivity activity;

	PublishSchoolNoticeOptionPickListener(PublishSchoolNoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.targetText
				.setText(PublishSchoolNoticeActivity.roleNames[which]);
		activity.dialogShowing = false;
		activity.allContacts = true;
		activity.updateContactText();
	}
}
