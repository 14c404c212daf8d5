/*
 * Replaces the adapter's read-id collection with the owner's readArticleIds whenever any message
 * arrives, then redraws the list. If the adapter does not exist yet, the message is dropped.
 */
package com.garsania.functions.news;

import android.os.Handler;
import android.os.Message;

class UiRefreshHandler extends Handler {
    final NewsTabPage owner;

    UiRefreshHandler(NewsTabPage owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message) {
        if(this.owner.adapter != null) {
            this.owner.adapter.getReadIds().clear();
            this.owner.adapter.getReadIds().addAll(this.owner.readArticleIds);
            this.owner.adapter.notifyDataSetChanged();
        }

    }
}
