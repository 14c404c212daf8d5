/*
 * Hides the keyboard on any touch of the attached view and returns false, so the touch is not
 * consumed.
 */
package com.garsania.functions.message;

import android.view.MotionEvent;
import android.view.View;

class PublishHomeWorkTouchListener implements View.OnTouchListener {

	final PublishHomeWorkActivity activity;

	PublishHomeWorkTouchListener(PublishHomeWorkActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.hideKeyboard(v);
		return false;
	}

}
