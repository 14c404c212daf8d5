/*
 * Rebuilds the adapter's subject color map from the response's items array, mapping each id to a
 * color parsed with Color.parseColor, then redraws the list.
 */
package com.garsania.functions.message;

import android.graphics.Color;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class SubjectColorResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
	final HomeWorkListv2Activity activity;

	SubjectColorResponseHandler(HomeWorkListv2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onFinish() {

	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		JSONArray items = response.optJSONArray("items");
		activity.adapter.getColorMap().clear();
		int count = items.length();
		for (int i = 0; i < count; i++) {

			JSONObject item = items.optJSONObject(i);
			// Items without an id all map to key 0, so the last such item's color wins.
			int id = item.optInt("id", 0);
			int color = Color.parseColor(item.optString("color", "#00000000"));
			activity.adapter.getColorMap().put(id, color);
		}
		activity.adapter.notifyDataSetChanged();
	}

}
