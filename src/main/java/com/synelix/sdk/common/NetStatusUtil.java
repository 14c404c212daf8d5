/*
 * Reports connectivity from ConnectivityManager's active network: whether it is connected, a
 * numeric network kind, and whether that kind counts as slow or as a 3G-range mobile network.
 * getNetworkType feeds isSlowNetwork, which useHttp relies on; isNetworkConnected and
 * isThreeGNetwork query the active network on their own. Every call asks the system afresh, with
 * nothing cached.
 */
package com.synelix.sdk.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import com.synelix.sdk.log.Logger;

public class NetStatusUtil {

	/**
	 * A null context throws NullPointerException here; callers either catch it or check the
	 * context first.
	 */
	static ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	static NetworkInfo getActiveNetworkInfo(Context context) {
		return getConnectivityManager(context).getActiveNetworkInfo();
	}

	/**
	 * 获取当前网络联接状态
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean flag = false;
		// A null context or a missing active network throws inside the try, and the method then
		// returns false.
		try {
			flag = getActiveNetworkInfo(context).isConnected();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

    /**
     * Gets the type of network.
     * 
     * @return the type of network
     */
    public static int getNetworkType(Context context) {
        // Returns -1 when there is no context, manager or active network, and 0 on Wi-Fi.
        // Otherwise the code depends on the network's extra info: 1–8 and 10 for the listed
        // values, 9 for null or any other value.
        if (context == null)
            return -1;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return -1;
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo == null)
            return -1;
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            return 0;
        Logger.d("ECSDK.NetStatusUtil", "activeNetInfo.getExtraInfo()  " + networkInfo.getExtraInfo());
        Logger.d("ECSDK.NetStatusUtil", "activeNetInfo.getType()  " + networkInfo.getType());
        // Matching is exact and case-sensitive, so a differently cased extra info falls through to
        // 9.
        if (networkInfo.getExtraInfo() != null) {
            if (networkInfo.getExtraInfo().equals("uninet"))
                return 1;
            if (networkInfo.getExtraInfo().equals("uniwap"))
                return 2;
            if (networkInfo.getExtraInfo().equals("3gwap"))
                return 3;
            if (networkInfo.getExtraInfo().equals("3gnet"))
                return 4;
            if (networkInfo.getExtraInfo().equals("cmwap"))
                return 5;
            if (networkInfo.getExtraInfo().equals("cmnet"))
                return 6;
            if (networkInfo.getExtraInfo().equals("ctwap"))
                return 7;

            if (networkInfo.getExtraInfo().equals("ctnet"))
                return 8;

            if (networkInfo.getExtraInfo().equals("LTE"))
                return 10;

        }
        return 9;
    }

	public static boolean isSlowNetwork(Context context) {
		return isSlowNetworkType(getNetworkType(context));
	}

	/**
	 * True exactly for codes 2, 3, 5 and 7, the ones getNetworkType assigns to the extra-info
	 * values ending in "wap".
	 */
	public static boolean isSlowNetworkType(int type) {
        return (type == 2 || type == 5 || type == 7 || type == 3);
	}

	/**
	 * WAP接入点的网关不转发https, 此时使用http.
	 */
	public static boolean useHttp(Context context) {
		return isSlowNetwork(context);
	}

	
	/**
	 * A non-Wi-Fi network counts when its subtype lies from NETWORK_TYPE_EVDO_0 up to but not
	 * including NETWORK_TYPE_LTE in TelephonyManager's numbering. Any exception, including one
	 * caused by a null context, gives false.
	 */
	public static boolean isThreeGNetwork(Context context) {
		try {
            if (getActiveNetworkInfo(context) == null) {
                return false;
            }
            if (getActiveNetworkInfo(context).getType() == ConnectivityManager.TYPE_WIFI) {
                return false;
            }
			return getActiveNetworkInfo(context).getSubtype() >= TelephonyManager.NETWORK_TYPE_EVDO_0 
					&& getActiveNetworkInfo(context).getSubtype() < TelephonyManager.NETWORK_TYPE_LTE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
}
