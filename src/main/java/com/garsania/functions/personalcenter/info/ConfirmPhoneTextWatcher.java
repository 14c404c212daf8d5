/*
 * On every edit, copies the confirmation field's full text into UpdatePhoneActivity and re-runs
 * its phone validation.
 */
package com.garsania.functions.personalcenter.info;

import android.text.Editable;
import android.text.TextWatcher;

class ConfirmPhoneTextWatcher implements TextWatcher {
	final UpdatePhoneActivity activity;

	ConfirmPhoneTextWatcher(UpdatePhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// This text keeps its spaces, unlike the new number, so "13800000000 " against
		// "13800000000" takes the mismatch branch.
		activity.confirmPhoneText = s.toString();
		activity.validatePhones();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void afterTextChanged(Editable s) {}
}
