package com.garsania.functions.message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import com.garsania.util.ChatLog;
import com.garsania.util.PrefsStore;

/**
 * 加载已读id的线程
 */
class SchoolNoticeReadIdsThread extends Thread {

	final SchoolNoticeActivity activity;

	SchoolNoticeReadIdsThread(SchoolNoticeActivity activity) {
		this.activity = activity;
	}

	/**
	 * readNoticeIds is replaced before parsing, so a JSON error leaves it empty and sends no message.
	 * This thread never touches the adapter; it only signals activity.handler.
	 */
	@Override
	public void run() {
		activity.readNoticeIds = new ArrayList<String>();
		if (PrefsStore.prefs.contains("read_2")) {
			JSONArray ja = null;
			try {
				ja = new JSONArray(PrefsStore.getString("read_2", "{}"));
			} catch (JSONException e) {
				ChatLog.logError("SchoolNotice", "Json 解析出错 ");
				return;
			}
			for (int i = 0; i < ja.length(); i++) {
				String itemId = ja.optJSONObject(i).optString("id");
				activity.readNoticeIds.add(itemId);
			}
			activity.handler.sendEmptyMessage(0);
		}
	}
}
