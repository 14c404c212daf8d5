package com.c.a.a;

import com.loopj.android.http.RequestParams;

/** Stand-in under the code's obfuscated name: the served request parameters. */
public class y extends RequestParams {

	public void a(String key, String value) {
		put(key, value);
	}

	public void a(String key, int value) {
		put(key, value);
	}
}
