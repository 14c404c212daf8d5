/*
 * Hides the soft keyboard when a touch reaches the window's decor view.
 */
package com.garsania.functions.personalcenter.info;

import android.view.MotionEvent;
import android.view.View;

class UpdateNameTouchListener implements View.OnTouchListener {
	final UpdateNameActivity activity;

	UpdateNameTouchListener(UpdateNameActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.hideKeyboard(v);
		// Returning false leaves the touch unconsumed.
		return false;
	}
}
