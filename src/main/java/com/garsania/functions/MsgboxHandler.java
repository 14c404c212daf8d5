/*
 * Stores the four notice fields of the v2 latest response in PrefsStore and asks the message
 * fragment, if it exists, to redraw its notice views. A missing field is saved as optString's
 * default and overwrites the earlier value.
 */
package com.garsania.functions;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import com.garsania.util.PrefsStore;

class MsgboxHandler extends JsonHttpResponseHandler {
	final MainActivity activity;

	MsgboxHandler(MainActivity activity) {
		super();
		this.activity = activity;
	}

	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		String message = response.optString("message");
		String homework = response.optString("homework");
		String schoolNote = response.optString("schoolNote");
		String officialNote = response.optString("officialNote");

		PrefsStore.saveString("global_msgbox_message",
				message);
		PrefsStore.saveString("global_msgbox_homework",
				homework);
		PrefsStore.saveString("global_msgbox_schoolNote",
				schoolNote);
		PrefsStore.saveString("global_msgbox_officialNote",
				officialNote);

		// Saving comes first so the fragment reads the new values when it refreshes.
		if (activity.messageFragment != null) {
			activity.messageFragment.refreshNoticeViews();
		}
	}
}
