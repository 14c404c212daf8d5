package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/** Plain stand-in for the analytics service's agent, which can't be had: it takes the app's calls and sends nothing. */
public class MobclickAgent {

	public static void a(boolean trackActivities) {
	}

	public static void c(Context context) {
	}

	/**
	 * Empty here, while the analytics agent starts session timing for the context.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onEvent(Context context, String event, Map<String, String> values) {
	}
}
