package com.garsania.util;

import com.c.a.a.y;

public class ApiClient {
	private static com.c.a.a.b_2 client = new com.c.a.a.b_2();

	public static String buildUrl(String url) {
		return System.getProperty("garsania.api", "http://api.appserver.example/") + url;
	}

	public static void post(String url, y params,
			com.c.a.a.g handler) {
		client.a(buildUrl(url), params, handler);
	}

	public static void get(String url, y params, com.c.a.a.g handler) {
		client.b(buildUrl(url), params, handler);
	}
}
