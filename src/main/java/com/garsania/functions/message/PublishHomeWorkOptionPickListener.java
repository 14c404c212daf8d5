/*
 * Stores the chosen date and shows the label with the same index, then clears dialogOpen.
 */
package com.garsania.functions.message;

import android.content.DialogInterface;

class PublishHomeWorkOptionPickListener implements
		DialogInterface.OnClickListener {

	final PublishHomeWorkActivity activity;

	PublishHomeWorkOptionPickListener(PublishHomeWorkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// dates and dateLabels are read with the same index, so the two arrays must stay parallel
		// and the same length.
		activity.selectedDate = activity.dates[which];
		activity.dateView.setText(activity.dateLabels[which]);
		activity.dialogOpen = false;
	}
}
