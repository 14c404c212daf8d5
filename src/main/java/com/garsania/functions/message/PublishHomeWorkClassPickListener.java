/*
 * Stores the class at the chosen dialog index as selectedClass, shows its name in classView and
 * clears dialogOpen.
 */
package com.garsania.functions.message;

import android.content.DialogInterface;

class PublishHomeWorkClassPickListener implements
		DialogInterface.OnClickListener {

	final PublishHomeWorkActivity activity;

	PublishHomeWorkClassPickListener(PublishHomeWorkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which indexes activity.classes, so the dialog items must be in the same order as that
		// list.
		activity.selectedClass = activity.classes.get(which);
		activity.classView.setText(activity.selectedClass.className);
		activity.dialogOpen = false;
	}
}
