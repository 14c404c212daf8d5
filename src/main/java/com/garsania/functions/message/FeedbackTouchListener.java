/*
 * Hides the keyboard on any touch of the attached view and returns false, so the touch still
 * reaches the view's normal handling.
 */
package com.garsania.functions.message;

import android.view.MotionEvent;
import android.view.View;

class FeedbackTouchListener implements View.OnTouchListener {

	final FeedbackActivity activity;

	FeedbackTouchListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.hideKeyboard(v);
		return false;
	}

}
