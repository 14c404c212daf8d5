package com.garsania.functions;

import com.c.a.a.l;

import org.apache.http.Header;
import org.json.JSONObject;

import com.garsania.util.PrefsStore;

class ScoreHandler extends l {
	final MainActivity activity;
	
	ScoreHandler(MainActivity activity) {
		super();
		this.activity = activity;
	}

	public void a(int statusCode, Header[] headers, JSONObject response) {
		String score = response
				.optString("score");

		PrefsStore.saveString("global_msgbox_score", score);
	}
}
