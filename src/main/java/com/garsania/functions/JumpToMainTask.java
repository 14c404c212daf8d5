/*
 * Runnable posted by StartActivity that opens MainActivity and finishes the start screen, so back
 * does not return to it.
 */
package com.garsania.functions;

import android.content.Intent;

class JumpToMainTask implements Runnable {
	final StartActivity activity;

	JumpToMainTask(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
