/*
 * Filters the homework list as the search text changes and stores the text as
 * activity.searchKeyword. The clear button is shown only while that keyword is non-empty.
 */
package com.garsania.functions.message;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class HomeWorkSearchWatcher implements TextWatcher {

	final HomeWorkListv2Activity activity;

	HomeWorkSearchWatcher(HomeWorkListv2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Nothing happens until activity.listView exists, so text typed before then is neither
		// filtered nor stored.
		if (activity.listView != null) {
			// Compares with the stored keyword, so setting the same text again does not refilter.
			if (!TextUtils.equals(s.toString(), activity.searchKeyword)) {
				activity.filterList(s.toString());
				activity.searchKeyword = s.toString();
				if (TextUtils.isEmpty(activity.searchKeyword)) {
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
