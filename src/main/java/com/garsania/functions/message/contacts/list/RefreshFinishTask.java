/*
 * Stops the fragment's refresh and load-more animations, and leaves load-more enabled only while
 * the adapter shows fewer rows than the server's total.
 */
package com.garsania.functions.message.contacts.list;

class RefreshFinishTask implements Runnable {
    final ContactsDefaultFragment fragment;
    RefreshFinishTask(ContactsDefaultFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void run() {
        fragment.listView.onRefreshComplete();
        fragment.listView.onLoadMoreComplete();
        // With 200 rows shown and a total of 200, hasMore turns false and load-more stops.
        fragment.listView.setHasMore(fragment.adapter.getCount()<fragment.pagingState.total);
    }
}
