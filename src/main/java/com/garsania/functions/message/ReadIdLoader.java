package com.garsania.functions.message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garsania.util.ChatLog;
import com.garsania.util.PrefsStore;

/**
 * As a Thread, rebuilds activity.readIds from the stored "read_3" array, then sends empty message 0 to
 * the activity's handler once the list is filled.
 */
class ReadIdLoader extends Thread {

	final HomeWorkListv2Activity activity;

	ReadIdLoader(HomeWorkListv2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.readIds = new ArrayList<String>();
		// Without a stored "read_3" key the list stays empty and message 0 is never sent.
		if (PrefsStore.prefs.contains("read_3")) {
			JSONArray tmp = null;
			try {
				tmp = new JSONArray(PrefsStore.getString("read_3", "{}"));
			} catch (JSONException e) {
				ChatLog.logError("HOMEWORKNotice", "Json 解析出错 ");
				// A parse failure also returns before message 0, leaving ids empty.
				return;
			}
			for (int i = 0; i < tmp.length(); i++) {
				JSONObject o = tmp.optJSONObject(i);
				String tid = o.optString("id");
				activity.readIds.add(tid);
			}
			activity.handler.sendEmptyMessage(0);

		}
	}

}
