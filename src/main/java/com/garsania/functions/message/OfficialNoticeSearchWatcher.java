/*
 * Filters the activity's notices as the user types in the notice search box and shows or hides the
 * clear button to match.
 */
package com.garsania.functions.message;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class OfficialNoticeSearchWatcher implements TextWatcher {
    final OfficialNoticeActivity activity;

    OfficialNoticeSearchWatcher(OfficialNoticeActivity officialnoticeactivity) {
        activity = officialnoticeactivity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    @Override
    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        // Filtering runs only once the list view exists and only when the text differs from the
        // last applied filterText. Repeated callbacks with the same text therefore do nothing.
        if (activity.listView != null && !TextUtils.equals(charsequence.toString(), activity.filterText)) {
            activity.filterNotices(charsequence.toString());
            activity.filterText = charsequence.toString();
            // The clear button is shown only while there is filter text.
            if (TextUtils.isEmpty(activity.filterText)) {
                activity.clearButton.setVisibility(View.GONE);
            } else {
                activity.clearButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
