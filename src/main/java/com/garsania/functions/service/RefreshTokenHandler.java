package com.garsania.functions.service;

import com.c.a.a.l;
import com.garsania.model.UserInfo;

import org.apache.http.Header;
import org.json.JSONObject;

class RefreshTokenHandler extends l {
	final GarsaNiaService service;

	RefreshTokenHandler(GarsaNiaService demo) {
		this.service = demo;
	}

	@Override
	public void a(int statusCode, Header[] headers,
			JSONObject response) {
		System.out.println("refresh_token");
		UserInfo.TokenInfo.updateFromJson(response);
	}
}
