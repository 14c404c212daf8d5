/*
 * Re-validates the name on every edit, so nameValid and the button colors track the text shown.
 */
package com.garsania.functions.personalcenter.info;

import android.text.Editable;
import android.text.TextWatcher;

class UpdateNameTextWatcher implements TextWatcher {
	final UpdateNameActivity activity;

	UpdateNameTextWatcher(UpdateNameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// s is the whole new text, not just the changed span.
		activity.validateName(s);
	}

	@Override
	public void afterTextChanged(Editable s) {}
}
