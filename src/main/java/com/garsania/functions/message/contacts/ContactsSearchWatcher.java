/*
 * Passes every text change in ContactsActivity's search box to the list fragment's filterContacts.
 */
package com.garsania.functions.message.contacts;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class ContactsSearchWatcher implements TextWatcher {
    final ContactsActivity activity;

    ContactsSearchWatcher(ContactsActivity contactsactivity) {
        activity = contactsactivity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charsequence, int start, int before, int count) {
        // Unlike the notice search watcher, every change filters, even when the text is the same
        // as before. The second argument is always true here.
        activity.listFragment.filterContacts(charsequence.toString(), true);
        if (TextUtils.isEmpty(charsequence.toString())) {
            // The clear button is shown only while there is text.
            activity.clearButton.setVisibility(View.GONE);
        } else {
            activity.clearButton.setVisibility(View.VISIBLE);
        }
    }
}
