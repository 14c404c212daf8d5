/*
 * Starts a RongIM private chat from ContactsDetailsActivity with its contactId as a string and its
 * realname. ContactsDetailsActivity passes it to RongConnectionHelper.ensureConnected.
 */
package com.garsania.functions.message.contacts;

import io.rong.imkit.RongIM;

class ContactsChatRunnable implements Runnable {
     final ContactsDetailsActivity activity;

     ContactsChatRunnable(ContactsDetailsActivity contactsdetailsactivity) {
        activity = contactsdetailsactivity;
    }

    @Override
    public void run() {
        RongIM.getInstance().startPrivateChat(activity, (new StringBuilder()).append(activity.contactId).toString(), activity.realname);
    }
}
