/*
 * Stores the score field of the v1 latest response in PrefsStore under global_msgbox_score; no
 * view is refreshed, so readers see it the next time they read the store.
 */
package com.garsania.functions;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import com.garsania.util.PrefsStore;

class ScoreHandler extends JsonHttpResponseHandler {
	final MainActivity activity;
	
	ScoreHandler(MainActivity activity) {
		super();
		this.activity = activity;
	}

	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		String score = response
				.optString("score");

		PrefsStore.saveString("global_msgbox_score", score);
	}
}
