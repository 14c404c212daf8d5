package com.garsania.functions.message.contacts;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class ContactsSearchWatcher implements TextWatcher {
    final ContactsActivity activity;

    ContactsSearchWatcher(ContactsActivity contactsactivity) {
        activity = contactsactivity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    @Override
    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        // Filtering runs on every change, even for identical text, so listFragment must be set
        // before the first edit.
        activity.listFragment.filterContacts(charsequence.toString(), true);
        if (TextUtils.isEmpty(charsequence.toString())) {
            // 8 is View.GONE and 0 is View.VISIBLE. The clear button is shown only while there is
            // text.
            activity.clearButton.setVisibility(8);
        } else {
            activity.clearButton.setVisibility(0);
        }
    }
}
