/*
 * Stops the picker list's refresh and load-more animations, and leaves load-more enabled only
 * while fewer rows are shown than the server's total.
 */
package com.garsania.functions.message.contacts.list;

class ContactsPickerRefreshTask implements Runnable {
    final ContactsPickerActivity activity;
    ContactsPickerRefreshTask(ContactsPickerActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.listView.onRefreshComplete();
        activity.listView.onLoadMoreComplete();
        // With 200 rows shown and a total of 450, hasMore is true; the count comes from the
        // adapter, so a filtered list counts only its matches.
        activity.listView.setHasMore(activity.adapter.getCount()<activity.paging.total);
    }
}
