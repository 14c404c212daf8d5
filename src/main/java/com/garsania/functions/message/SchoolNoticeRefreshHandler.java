package com.garsania.functions.message;

import android.os.Handler;
import android.os.Message;

class SchoolNoticeRefreshHandler extends Handler {

	final SchoolNoticeActivity activity;

	SchoolNoticeRefreshHandler(SchoolNoticeActivity activity) {
		this.activity = activity;
	}

	/**
	 * Copies activity.readNoticeIds into the adapter and ignores msg.what. With no adapter yet, the ids
	 * stay only in the activity.
	 */
	@Override
	public void handleMessage(Message msg) {
		if (activity.adapter != null) {
			activity.adapter.getReadIds().clear();
			activity.adapter.getReadIds().addAll(activity.readNoticeIds);
			activity.adapter.notifyDataSetChanged();
		}
	}
}
