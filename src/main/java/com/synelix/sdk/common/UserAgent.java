/*
 * Builds a semicolon-joined terminal description from the OS release, the device model and
 * NetStatusUtil's network type.
 */
package com.synelix.sdk.common;

import android.content.Context;
import android.os.Build;

public class UserAgent {

	/**
	 * 终端描述: 系统版本;机型;网络类型.
	 */
	public static String get(Context context) {
		return "Android " + Build.VERSION.RELEASE + ";" + Build.MODEL + ";" + NetStatusUtil.getNetworkType(context);
	}
}
