/*
 * Opens a RongIM private chat from the fragment's activity, using the fragment's selectedId as a
 * string and its selectedName. It reaches the fragment through StartChatRunnable's view holder and
 * that holder's adapter.
 */
package com.garsania.functions.message;

import io.rong.imkit.RongIM;

class PrivateChatRunnable implements Runnable {
    final StartChatRunnable startChatTask;

    PrivateChatRunnable(StartChatRunnable startchatrunnable) {
        startChatTask = startchatrunnable;
    }

    @Override
    public void run() {
        RongIM.getInstance().startPrivateChat(startChatTask.viewHolder.adapter.fragment.getActivity(), (new StringBuilder()).append(startChatTask.viewHolder.adapter.fragment.selectedId).toString(), startChatTask.viewHolder.adapter.fragment.selectedName);
    }
}
