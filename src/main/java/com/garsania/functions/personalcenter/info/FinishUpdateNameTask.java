package com.garsania.functions.personalcenter.info;

import android.app.Activity;

import java.util.TimerTask;

class FinishUpdateNameTask extends TimerTask {
	final UpdateNameResponseHandler responseHandler;

	FinishUpdateNameTask(UpdateNameResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
	}

	/**
	 * This runs on the Timer's thread. RESULT_OK is set before finish so the caller receives it.
	 */
	@Override
	public void run() {
		responseHandler.activity.setResult(Activity.RESULT_OK);
		responseHandler.activity.finish();
	}
}
