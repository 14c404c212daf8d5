/*
 * Sends GET and POST requests with JSON response handlers through one shared asynchronous client,
 * putting a configurable base in front of every relative path.
 */
package com.garsania.util;

import com.loopj.android.http.RequestParams;

public class ApiClient {
	private static com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();

	public static String buildUrl(String url) {
		// No separator is inserted, so with a base ending in a slash the path passed in, such as
		// "v2/x", must not start with one.
		return System.getProperty("garsania.api", "http://api.appserver.example/") + url;
	}

	public static void post(String url, RequestParams params,
			com.loopj.android.http.JsonHttpResponseHandler handler) {
		client.post(buildUrl(url), params, handler);
	}

	public static void get(String url, RequestParams params, com.loopj.android.http.JsonHttpResponseHandler handler) {
		client.get(buildUrl(url), params, handler);
	}
}
