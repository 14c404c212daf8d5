/*
 * Dialog click listener whose onClick ignores both the dialog and the button index, so a click
 * triggers no action of its own.
 */
package com.garsania.functions.discover;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	final TeacherSocreSerachActivity activity;
	
	NoOpClickListener(TeacherSocreSerachActivity teacherSocreSerachActivity) {
		activity = teacherSocreSerachActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
