/*
 * Jumps the picker activity's contact list to the first row of the tapped letter's section;
 * letters with no section are ignored.
 */
package com.garsania.functions.message.contacts.list;

class ContactsPickerLetterListener implements BladeView.SectionSelectListener {
    final ContactsPickerActivity activity;
    ContactsPickerLetterListener(ContactsPickerActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onSectionSelected(String key) {
        if(activity.sectionPositions.get(key)!=null)
        {
            activity.contactList.setSelection(activity.sectionPositions.get(key));
        }
    }

}
