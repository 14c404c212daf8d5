/*
 * Gives the current call stack as text.
 */
package com.synelix.sdk.log;

import android.util.Log;

public class StackUtil {

	/**
	 * 当前调用栈.
	 */
	public static String currentStack() {
		// The new Throwable records the calling stack, starting with this method.
		return Log.getStackTraceString(new Throwable());
	}
}
