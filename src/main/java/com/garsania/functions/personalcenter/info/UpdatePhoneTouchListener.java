/*
 * Hides the soft keyboard whenever a touch reaches the window's decor view.
 */
package com.garsania.functions.personalcenter.info;

import android.view.MotionEvent;
import android.view.View;

class UpdatePhoneTouchListener implements View.OnTouchListener {
	final UpdatePhoneActivity activity;

	UpdatePhoneTouchListener(UpdatePhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.hideKeyboard(v);
		// Returning false lets the touch continue to other handlers.
		return false;
	}
}
