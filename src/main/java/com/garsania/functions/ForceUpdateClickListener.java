/*
 * Negative-button handler of the update dialog: it clears the dialog flag so version checks can
 * run again, then either finishes the main activity for a forced update or records the declined
 * build in PrefsStore.
 */
package com.garsania.functions;

import android.content.DialogInterface;

import com.garsania.util.PrefsStore;
import com.garsania.widgets.ToastUtil;

class ForceUpdateClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	private final boolean isForceUpdate;
	private final Double buildNumber;
	
	ForceUpdateClickListener(MainActivity activity, boolean isForceUpdate, Double buildNumber) {
		this.activity = activity;
		this.isForceUpdate = isForceUpdate;
		this.buildNumber = buildNumber;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Cleared before either branch so the next checkAppVersion is not blocked.
		activity.updateDialogShowing = false;
		if (isForceUpdate) {
			activity.finish();
		} else {
			// VersionCheckHandler compares this string with the server build's toString, so the
			// same build is not offered again.
			PrefsStore.saveString("appver_notdisplay_code", buildNumber.toString());
			ToastUtil.showLong(activity, "如果需要更新家长会\n可以在个人中心的版本信息中更新APP");
		}
	}
}
