/*
 * Handler on the thread that creates MainActivity; its only message, what=1, runs the version
 * check that onResume schedules.
 */
package com.garsania.functions;

import android.os.Handler;
import android.os.Message;

class MainHandler extends Handler {
	final MainActivity activity;

	MainHandler(MainActivity activity) {
		super();
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.checkAppVersion();
			break;
		}
	}
}
