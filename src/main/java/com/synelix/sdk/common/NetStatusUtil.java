package com.synelix.sdk.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import com.synelix.sdk.log.Logger;

public class NetStatusUtil {

	static ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	static NetworkInfo getActiveNetworkInfo2(Context context) {
		return getConnectivityManager(context).getActiveNetworkInfo();
	}

	/**
	 * 获取当前网络联接状态
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean flag = false;
		try {
			flag = getActiveNetworkInfo2(context).isConnected();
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
    public static int getNetworkType(Context paramContext) {
        if (paramContext == null)
            return -1;

        ConnectivityManager localConnectivityManager = (ConnectivityManager) paramContext.getSystemService("connectivity");
        if (localConnectivityManager == null)
            return -1;
        NetworkInfo localNetworkInfo = getActiveNetworkInfo2(paramContext);
        if (localNetworkInfo == null)
            return -1;
        if (localNetworkInfo.getType() == 1)
            return 0;
        Logger.d("ECSDK.NetStatusUtil", "activeNetInfo.getExtraInfo()  " + localNetworkInfo.getExtraInfo());
        Logger.d("ECSDK.NetStatusUtil", "activeNetInfo.getType()  " + localNetworkInfo.getType());
        if (localNetworkInfo.getExtraInfo() != null) {
            if (localNetworkInfo.getExtraInfo().equals("uninet"))
                return 1;
            if (localNetworkInfo.getExtraInfo().equals("uniwap"))
                return 2;
            if (localNetworkInfo.getExtraInfo().equals("3gwap"))
                return 3;
            if (localNetworkInfo.getExtraInfo().equals("3gnet"))
                return 4;
            if (localNetworkInfo.getExtraInfo().equals("cmwap"))
                return 5;
            if (localNetworkInfo.getExtraInfo().equals("cmnet"))
                return 6;
            if (localNetworkInfo.getExtraInfo().equals("ctwap"))
                return 7;

            if (localNetworkInfo.getExtraInfo().equals("ctnet"))
                return 8;

            if (localNetworkInfo.getExtraInfo().equals("LTE"))
                return 10;

        }
        return 9;
    }

	public static boolean isSlowNetwork(Context context) {
		int type = getNetworkType(context);
		return isSlowNetworkType(type);
	}

	public static boolean isSlowNetworkType(int type) {
        return (type == 2 || type == 5 || type == 7 || type == 3);
	}

	/**
	 * WAP接入点的网关不转发https, 此时使用http.
	 */
	public static boolean useHttp(Context context) {
		return isSlowNetwork(context);
	}

	
	public static boolean isThreeGNetwork(Context context) {
		try {
            if (getActiveNetworkInfo2(context) == null) {
                return false;
            }
            if (getActiveNetworkInfo2(context).getType() == ConnectivityManager.TYPE_WIFI) {
                return false;
            }
			return getActiveNetworkInfo2(context).getSubtype() >= TelephonyManager.NETWORK_TYPE_EVDO_0 
					&& getActiveNetworkInfo2(context).getSubtype() < TelephonyManager.NETWORK_TYPE_LTE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
}
