/*
 * Runs on its own thread to read the stored read-article history from shared preferences into the
 * owner's readArticleIds list. It then posts message 0 to the owner's handler, so the list is
 * applied to the adapter on the handler's thread.
 */
package com.garsania.functions.news;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garsania.util.ChatLog;
import com.garsania.util.PrefsStore;

class ReadHistoryLoader extends Thread {
    final NewsTabPage owner;

    ReadHistoryLoader(NewsTabPage owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        // The list is replaced first, so a missing key or bad JSON leaves it empty and sends no
        // message.
        this.owner.readArticleIds = new ArrayList();
        if(PrefsStore.prefs.contains("read_" + 4)) {
            JSONArray history;
            try {
                history = new JSONArray(PrefsStore.getString("read_" + 4, "{}"));
            } catch (JSONException e) {
                ChatLog.logError("News", "Json 解析出错 ");
                return;
            }

            for(int index = 0; index < history.length(); ++index) {
                JSONObject entry = history.optJSONObject(index);
                String id = entry.optString("id");
                this.owner.readArticleIds.add(id);
            }

            this.owner.handler.sendEmptyMessage(0);
        }

    }
}
