/*
 * Handles the refresh-token response for GarsaNiaService; only success is overridden, passing the
 * JSON body to UserInfo.TokenInfo.updateFromJson, so failures update nothing here.
 */
package com.garsania.functions.service;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsania.model.UserInfo;

import org.apache.http.Header;
import org.json.JSONObject;

class RefreshTokenHandler extends JsonHttpResponseHandler {
	final GarsaNiaService service;

	RefreshTokenHandler(GarsaNiaService service) {
		this.service = service;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		System.out.println("refresh_token");
		UserInfo.TokenInfo.updateFromJson(response);
	}
}
