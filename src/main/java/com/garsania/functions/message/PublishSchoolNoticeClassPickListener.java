/*
 * Stores the class at the chosen index as selectedClass and shows its name, then clears
 * dialogShowing. It sets allContacts back to true before calling updateContactText, so the contact
 * text is rebuilt after every class change.
 */
package com.garsania.functions.message;

import android.content.DialogInterface;

/**
 * 学校的班级列表
 */
class PublishSchoolNoticeClassPickListener implements
		DialogInterface.OnClickListener {

	final PublishSchoolNoticeActivity activity;

	PublishSchoolNoticeClassPickListener(PublishSchoolNoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.selectedClass = activity.classes.get(which);
		activity.classText.setText(activity.selectedClass.className);
		activity.dialogShowing = false;
		activity.allContacts = true;
		activity.updateContactText();
	}
}
