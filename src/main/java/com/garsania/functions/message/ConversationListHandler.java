package com.garsania.functions.message;

import android.os.Handler;
import android.os.Message;

/**
 * Handler() binds to the creating thread's Looper, so the adapter is updated on that thread. Only
 * what == 0 does anything.
 */
class ConversationListHandler extends Handler {
    final MessageFragment activity;

    ConversationListHandler(MessageFragment messagefragment) {
        super();
        activity = messagefragment;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            default:
                break;

            case 0:
                // A message that arrives before the adapter or the conversation list exists is
                // dropped. No refresh is queued for later.
                if (activity.adapter != null && activity.adapter.getConversations() != null && activity.conversations != null) {
                    // The adapter's list is cleared and refilled in place rather than replaced, so
                    // the adapter keeps the same list object.
                    activity.adapter.getConversations().clear();
                    activity.adapter.getConversations().addAll(activity.conversations);
                    activity.adapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
