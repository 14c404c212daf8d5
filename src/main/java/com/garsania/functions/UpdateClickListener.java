/*
 * Positive-button handler of the update dialog: it clears updateDialogShowing so later version
 * checks can run, then hands the update URL to AppUpdater to start the download.
 */
package com.garsania.functions;

import android.content.DialogInterface;

import com.garsania.util.AppUpdater;

class UpdateClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	private final String updateUrl;
	
	UpdateClickListener(MainActivity activity, String updateUrl) {
		this.activity = activity;
		this.updateUrl = updateUrl;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.updateDialogShowing = false;
		AppUpdater.getInstance(activity).startDownload(updateUrl);
	}
}
