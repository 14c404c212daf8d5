/*
 * Hides the keyboard on any touch of the attached view and returns false, so the view's own touch
 * handling still runs.
 */
package com.garsania.functions.message;

import android.view.MotionEvent;
import android.view.View;

class PublishSchoolNoticeTouchListener implements View.OnTouchListener {

	final PublishSchoolNoticeActivity activity;

	PublishSchoolNoticeTouchListener(PublishSchoolNoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.hideKeyboard(v);
		return false;
	}
}
