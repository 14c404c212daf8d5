/*
 * Updates the hint after each text change with the characters left out of 300.
 */
package com.garsania.functions.message;

import android.text.Editable;
import android.text.TextWatcher;

class PublishSchoolNoticeTextWatcher implements TextWatcher {

	final PublishSchoolNoticeActivity activity;

	PublishSchoolNoticeTextWatcher(PublishSchoolNoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		int inputLength = s.toString().length();
		// The remainder is 300 minus the current length: 120 characters shows 180, and 305 shows
		// -5, since nothing here limits the input.
		activity.hintText.setText("还可以输入" + (300 - inputLength) + "字");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
