package com.garsania.functions.message;

import io.rong.imkit.RongIM;

class ConversationLoadThread extends Thread {
    final MessageFragment activity;

    ConversationLoadThread(MessageFragment messagefragment) {
        super();
        activity = messagefragment;
    }

    @Override
    public void run() {
        // Runs off the UI thread. The result is handed over through a field, and message 0 tells
        // the handler to copy it into the adapter.
        activity.conversations = RongIM.getInstance().getConversationList();
        activity.handler.sendEmptyMessage(0);
        super.run();
    }
}
