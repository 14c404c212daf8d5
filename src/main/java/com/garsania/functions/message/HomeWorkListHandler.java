/*
 * Handler that, on any message, replaces the adapter's read ids with activity.readIds and redraws
 * the list. It does nothing while the adapter is still null.
 */
package com.garsania.functions.message;

import android.os.Handler;
import android.os.Message;

class HomeWorkListHandler extends Handler {

	final HomeWorkListv2Activity activity;

	HomeWorkListHandler(HomeWorkListv2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.adapter != null) {
			activity.adapter.getReadIds().clear();
			activity.adapter.getReadIds().addAll(activity.readIds);
			activity.adapter.notifyDataSetChanged();
		}
	}
}
