package com.garsania.functions.message;

import android.os.Handler;
import android.os.Message;

class OfficialNoticeHandler extends Handler {
    final OfficialNoticeActivity activity;

    OfficialNoticeHandler(OfficialNoticeActivity officialnoticeactivity) {
        super();
        activity = officialnoticeactivity;
    }

    @Override
    public void handleMessage(Message message) {
        // Every message, whatever its what value, replaces the read ids with noticeIds.
        // Nothing happens before the adapter exists.
        if (activity.adapter != null) {
            activity.adapter.getReadIds().clear();
            activity.adapter.getReadIds().addAll(activity.noticeIds);
            activity.adapter.notifyDataSetChanged();
        }
    }
}
