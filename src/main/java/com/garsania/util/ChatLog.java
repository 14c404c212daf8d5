/*
 * Thin wrappers over Android logging that put "Chatting-" in front of every message and return the
 * value Log returns.
 */
package com.garsania.util;

import android.util.Log;

public class ChatLog {
	public static int logDebug(String tag, String msg) {
		return Log.d(tag, "Chatting-" + msg);
	}
	
	public static int logInfo(String tag, String msg) {
		return Log.i(tag, "Chatting-" + msg);
	}
	
	public static int logError(String tag, String msg) {
		return Log.e(tag, "Chatting-" + msg);
	}

}
