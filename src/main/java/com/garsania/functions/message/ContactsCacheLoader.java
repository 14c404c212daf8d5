/*
 * Reads the contacts_info preference as a JSON array and turns it into a map from each entry's id
 * to a PageInfo holding its role and realname. It then swaps that map into the fragment adapter's
 * user infos and sends an empty message 0 to the fragment's handler. Nothing changes when the key
 * is absent or its value does not parse as an array.
 */
package com.garsania.functions.message;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garsania.model.PageInfo;
import com.garsania.util.ChatLog;
import com.garsania.util.PrefsStore;

class ContactsCacheLoader implements Runnable {
    final MessageFragment fragment;

    ContactsCacheLoader(MessageFragment messagefragment) {
        fragment = messagefragment;
    }

    @Override
    public void run() {
        ChatLog.logInfo("MessageFragment", (new StringBuilder("has contacts_info=")).append(PrefsStore.prefs.contains("contacts_info")).toString());
        if (PrefsStore.prefs.contains("contacts_info")) {
            JSONArray jsonarray;
            try {
                // The default "{}" is a JSON object, not an array, so this parse throws and the
                // run returns without touching the adapter.
                jsonarray = new JSONArray(PrefsStore.getString("contacts_info", "{}"));
            } catch (JSONException jsonexception) {
                return;
            }
            Map map = new HashMap();
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.optJSONObject(i);
                PageInfo entry = new PageInfo();
                entry.id = jsonobject.optInt("id", 0);
                entry.role = jsonobject.optInt("role", 0);
                entry.name = jsonobject.optString("realname");
                ChatLog.logInfo("MessageFragment", (new StringBuilder("role=")).append(entry.role).toString());
                // Entries with the same id overwrite each other, so the last one in the array
                // wins.
                map.put(Integer.valueOf(entry.id), entry);
            }

            // The map is built in full before the adapter's map is cleared, so a parse that fails
            // earlier leaves the old user infos in place.
            fragment.adapter.getUserInfos().clear();
            fragment.adapter.getUserInfos().putAll(map);
            // In ConversationListHandler, what 0 is the case that copies the fragment's
            // conversations into the adapter and notifies it.
            fragment.handler.sendEmptyMessage(0);
            return;
        } else {
            return;
        }
    }
}
