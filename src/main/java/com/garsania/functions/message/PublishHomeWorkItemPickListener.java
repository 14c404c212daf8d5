/*
 * Stores the subject at the chosen dialog index as selectedSubject, shows its name in subjectView
 * and clears dialogOpen.
 */
package com.garsania.functions.message;

import android.content.DialogInterface;

class PublishHomeWorkItemPickListener implements
		DialogInterface.OnClickListener {

	final PublishHomeWorkActivity activity;

	PublishHomeWorkItemPickListener(PublishHomeWorkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which indexes activity.subjects, so the dialog must list subjects in that order.
		activity.selectedSubject = activity.subjects.get(which);
		activity.subjectView.setText(activity.selectedSubject.name);
		activity.dialogOpen = false;
	}

}
