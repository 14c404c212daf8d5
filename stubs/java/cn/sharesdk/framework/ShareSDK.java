package cn.sharesdk.framework;

import android.content.Context;

/** Plain stand-in for the share service's SDK, which can't be had: there is nothing to set up. */
public class ShareSDK {

	/**
	 * Empty here, while ShareSDK's initSDK sets up its share platforms.
	 */
	public static void initSDK(Context context) {
	}
}
