package com.garsania.functions.message;

/**
 * Wraps syncConversations() so it can be posted and run later.
 */
class RefreshRunnable implements Runnable {
    final MessageFragment activity;

    RefreshRunnable(MessageFragment messagefragment) {
        activity = messagefragment;
    }

    @Override
    public void run() {
        activity.syncConversations();
    }
}
