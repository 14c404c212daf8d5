/*
 * Thin wrappers over android.util.Log: d and debug log at debug level, verbose at verbose, info at
 * info, and e and error at error.
 */
package com.synelix.sdk.log;

import android.util.Log;

/**
 * SDK日志, 写入系统日志.
 */
public class Logger {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
