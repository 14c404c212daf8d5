/*
 * Base for contact-list fragments that can narrow their list by search text.
 */
package com.garsania.functions.message.contacts.list;

import android.app.Fragment;

public abstract class ContactsFragmentBase extends Fragment {

    public abstract void filterContacts(String filterString, boolean immediate);
}
