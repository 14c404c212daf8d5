/*
 * One-shot timer task that closes the name editing screen with RESULT_OK after a successful
 * update.
 */
package com.garsania.functions.personalcenter.info;

import android.app.Activity;

import java.util.Timer;
import java.util.TimerTask;

class FinishUpdateNameTask extends TimerTask {
	final UpdateNameResponseHandler responseHandler;
	private final Timer timer;

	FinishUpdateNameTask(UpdateNameResponseHandler responseHandler, Timer timer) {
		this.responseHandler = responseHandler;
		this.timer = timer;
	}

	@Override
	public void run() {
		// Cancelling from inside the running task ends the timer thread once this run returns.
		timer.cancel();
		responseHandler.activity.setResult(Activity.RESULT_OK);
		responseHandler.activity.finish();
	}
}
