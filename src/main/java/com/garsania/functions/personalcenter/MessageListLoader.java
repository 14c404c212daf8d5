/*
 * Fills the message center adapter with 100 generated items, title_1/content_1 through
 * title_100/content_100, and then notifies it.
 */
package com.garsania.functions.personalcenter;

import java.util.ArrayList;
import java.util.List;

class MessageListLoader implements Runnable {
    final MessageCenterActivity activity;

    MessageListLoader(MessageCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        List<MessageCenterActivity.MessageItem> items = new ArrayList<>();
        for (int i = 1; i <= 100; i++) {
            MessageCenterActivity.MessageItem item = this.activity.new MessageItem();
            item.content = "content_" + i;
            item.title = "title_" + i;
            items.add(item);
        }
        // Items are appended without clearing, so running this twice leaves 200 rows.
        this.activity.adapter.getItems().addAll(items);
        this.activity.adapter.notifyDataSetChanged();
    }
}
