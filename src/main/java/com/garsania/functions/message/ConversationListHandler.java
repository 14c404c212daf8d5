/*
 * Handles message 0 by copying the fragment's conversations into the adapter's conversation list
 * and notifying the adapter. ConversationLoadThread and ContactsCacheLoader send this message
 * after they update fragment state.
 */
package com.garsania.functions.message;

import android.os.Handler;
import android.os.Message;

class ConversationListHandler extends Handler {
    final MessageFragment fragment;

    ConversationListHandler(MessageFragment messagefragment) {
        super();
        fragment = messagefragment;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            default:
                break;

            case 0:
                // All three must be non-null. Otherwise the message is dropped and the adapter
                // keeps its old list.
                if (fragment.adapter != null && fragment.adapter.getConversations() != null && fragment.conversations != null) {
                    fragment.adapter.getConversations().clear();
                    fragment.adapter.getConversations().addAll(fragment.conversations);
                    fragment.adapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
