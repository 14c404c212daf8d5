package com.c.a.a;

import com.loopj.android.http.AsyncHttpClient;

/** Stand-in under the code's obfuscated name: hands on to the served android-async-http client. */
public class b_2 extends AsyncHttpClient {

	public void a(String url, y params, g handler) {
		post(url, params, handler);
	}

	public void b(String url, y params, g handler) {
		get(url, params, handler);
	}
}
