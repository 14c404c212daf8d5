/*
 * Fetches the conversation list from RongIM into the fragment's conversations field, then sends
 * message 0 so the fragment's handler pushes it into the adapter.
 */
package com.garsania.functions.message;

import io.rong.imkit.RongIM;

class ConversationLoadThread extends Thread {
    final MessageFragment fragment;

    ConversationLoadThread(MessageFragment messagefragment) {
        super();
        fragment = messagefragment;
    }

    @Override
    public void run() {
        fragment.conversations = RongIM.getInstance().getConversationList();
        fragment.handler.sendEmptyMessage(0);
        super.run();
    }
}
