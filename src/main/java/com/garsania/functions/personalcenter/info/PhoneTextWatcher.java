/*
 * Keeps UpdatePhoneActivity.phoneText in step with the new-number field and re-validates both
 * phone fields after every edit.
 */
package com.garsania.functions.personalcenter.info;

import android.text.Editable;
import android.text.TextWatcher;

class PhoneTextWatcher implements TextWatcher {
	final UpdatePhoneActivity activity;

	PhoneTextWatcher(UpdatePhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Trimmed, so the eleven-digit check and the comparisons ignore leading and trailing
		// spaces.
		activity.phoneText = s.toString().trim();
		activity.validatePhones();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void afterTextChanged(Editable s) {}
}
