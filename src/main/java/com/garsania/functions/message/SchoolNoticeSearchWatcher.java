/*
 * Filters the notice list as the search text changes and stores the text as activity.lastQuery.
 * The clear button is shown only while that query is non-empty.
 */
package com.garsania.functions.message;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class SchoolNoticeSearchWatcher implements TextWatcher {

	final SchoolNoticeActivity activity;

	SchoolNoticeSearchWatcher(SchoolNoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Nothing happens until activity.list exists, so earlier text is neither filtered nor
		// stored.
		if (activity.list != null) {
			// Skips refiltering when the text equals the last query, e.g. when the same text is
			// set again.
			if (!TextUtils.equals(s.toString(), activity.lastQuery)) {
				activity.filterNotices(s.toString());
				activity.lastQuery = s.toString();
				if (TextUtils.isEmpty(activity.lastQuery)) {
					activity.clearButton.setVisibility(View.GONE);
				} else {
					activity.clearButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
