/*
 * Jumps the fragment's contact list to the first row of the tapped letter's section; letters with
 * no section are ignored.
 */
package com.garsania.functions.message.contacts.list;

class ContactsLetterListener implements BladeView.SectionSelectListener {
    final ContactsDefaultFragment fragment;
    ContactsLetterListener(ContactsDefaultFragment  fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onSectionSelected(String key) {
        if(fragment.sectionPositions.get(key)!=null)
        {
            fragment.contactListView.setSelection(fragment.sectionPositions.get(key));
        }
    }

}
