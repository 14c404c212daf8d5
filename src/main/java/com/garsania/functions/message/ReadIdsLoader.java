/*
 * Thread that rebuilds OfficialNoticeActivity's noticeIds from the JSON array stored under read_1,
 * taking each entry's id, then sends message 0 to the activity's handler.
 */
package com.garsania.functions.message;

import java.util.ArrayList;

import com.garsania.util.ChatLog;
import com.garsania.util.PrefsStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ReadIdsLoader extends Thread {
	final OfficialNoticeActivity activity;

	ReadIdsLoader(OfficialNoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The list is replaced first, so it is left empty when the key is missing or the stored
		// text fails to parse.
		activity.noticeIds = new ArrayList<String>();
		if (PrefsStore.prefs.contains("read_1")) {
			JSONArray list = null;
			try {
				list = new JSONArray(PrefsStore.getString("read_1", "{}"));
			} catch (JSONException e) {
				ChatLog.logError("OfficeNotice", "Json 解析出错 ");
				return;
			}

			for (int i = 0; i < list.length(); i++) {
				JSONObject temp = list.optJSONObject(i);
				String id = temp.optString("id");
				activity.noticeIds.add(id);
			}
			// Sent only after a successful parse; a missing key or a parse error sends no message.
			activity.handler.sendEmptyMessage(0);
		}

	}
}
