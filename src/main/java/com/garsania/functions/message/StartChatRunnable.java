/*
 * Asks RongConnectionHelper.ensureConnected to run a PrivateChatRunnable for this view holder.
 */
package com.garsania.functions.message;

import com.garsania.widgets.ToastUtil;
import com.garsania.util.RongConnectionHelper;

class StartChatRunnable implements Runnable {
    final MessageFragment.ConversationAdapter.ConversationViewHolder viewHolder;

    StartChatRunnable(MessageFragment.ConversationAdapter.ConversationViewHolder conversationviewholder) {
        super();
        viewHolder = conversationviewholder;
    }

    @Override
    public void run() {
        // When ensureConnected returns false, a "connecting, please wait" toast is shown. Both
        // branches then return with no further work.
        if (!RongConnectionHelper.ensureConnected(new PrivateChatRunnable(this))) {
            ToastUtil.showToast("连接中，请稍等");
            return;
        } else {
            return;
        }
    }
}
