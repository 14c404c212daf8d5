/*
 * Calls the fragment's syncConversations when run.
 */
package com.garsania.functions.message;

class RefreshRunnable implements Runnable {
    final MessageFragment fragment;

    RefreshRunnable(MessageFragment messagefragment) {
        fragment = messagefragment;
    }

    @Override
    public void run() {
        fragment.syncConversations();
    }
}
