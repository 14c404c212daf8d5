/*
 * Receives the IM token from the API and stores it, then calls ensureConnected again so the stored
 * token is used to connect and run the waiting callback.
 */
package com.garsania.util;

import com.garsania.model.UserInfo;

import org.apache.http.Header;
import org.json.JSONObject;

class TokenFetchHandler extends com.loopj.android.http.JsonHttpResponseHandler {
	private final Runnable onconnect;

	TokenFetchHandler(Runnable onconnect) {
		this.onconnect = onconnect;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		UserInfo.TokenInfo.setRongyunToken(response.optString("token"));
		RongConnectionHelper.ensureConnected(onconnect);
	}

}
