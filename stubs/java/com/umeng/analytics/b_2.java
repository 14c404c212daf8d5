package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/** Plain stand-in for the analytics service's event call under the code's obfuscated name: it hands on to MobclickAgent. */
public class b_2 {

	public static void a(Context context, String event, Map<String, String> values) {
		MobclickAgent.onEvent(context, event, values);
	}
}
