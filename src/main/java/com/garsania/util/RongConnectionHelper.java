/*
 * Drives the IM connection. ensureConnected checks the current state and either runs the caller's
 * callback or starts connect. connect uses the stored IM token, or fetches one from the API when
 * none is stored. The fetch handler stores the token and calls ensureConnected again. A successful
 * connect registers StatusChangeListener, which calls connect again on other states.
 */
package com.garsania.util;

import com.loopj.android.http.RequestParams;
import com.garsania.model.UserInfo;
import com.garsania.widgets.ToastUtil;

import io.rong.imkit.RongIM;

public class RongConnectionHelper {

	static void registerStatusListener() {
		if (RongIM.getInstance() != null)
			RongIM.getInstance().setConnectionStatusListener(
					new StatusChangeListener());
	}

	/**
	 * 确保聊天服务器已连接上
	 * 
	 * @param callback
	 *            一个无参数且无返回值的回调
	 * @return 如果已连接，返回true，否则返回false。
	 */
	public static boolean ensureConnected(Runnable callback) {
		if (RongIM.getInstance() == null) {
			ChatLog.logError("RongYunHelper", "融云未初始化");
			connect(callback);
			return false;
		}
		RongIM.ConnectionStatusListener.ConnectionStatus status = RongIM.getInstance()
				.getCurrentConnectionStatus();
		switch (status) {
		case CONNECTED:
		case CONNECTING:
		case LOGIN_ON_WEB:
			// A connected or connecting state with an invalid user token falls through to false
			// without reconnecting.
			if (UserInfo.isTokenValid()) {
				ChatLog.logInfo("RongYunHelper", "融云已连接");
				if (callback != null) {
					callback.run();
				}
				return true;
			}
			break;
		case NETWORK_UNAVAILABLE:
			ToastUtil.show("网络不可用！");
			break;
		case KICKED_OFFLINE_BY_OTHER_CLIENT:
			ToastUtil.show("您的账户在其他设备登录，通讯将不对本机开放。");
			break;
		default:
			ChatLog.logInfo("RongYunHelper", "融云连接错误:" + status);
			connect(callback);
			break;
		}
		return false;
	}

	public static void disconnect() {
		if (RongIM.getInstance() != null) {
			RongIM.getInstance().disconnect();
		}
	}

	/**
	 * Synchronized on the class, so token lookup and starting a connect are serialized between
	 * status callbacks and callers.
	 */
	static synchronized void connect(Runnable onconnect) {
		String token = UserInfo.TokenInfo.getRongyunToken();
		if ("".equals(token)) {
			fetchToken(onconnect);
		} else {
			try {
				ChatLog.logInfo("RongYunHelper", "TOKEN==***");
				RongIM.connect(token, new ConnectResultCallback(onconnect));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing when the user token is invalid, and in that case the callback never runs.
	 */
	static public void fetchToken(Runnable onconnect) {
		if (UserInfo.isTokenValid()) {
			RequestParams params = new RequestParams();
			params.put("access-token", UserInfo.TokenInfo.getAccessToken());
			ApiClient.post("v2/rongcloud/" + UserInfo.getUserId(), params,
					new TokenFetchHandler(onconnect));
		}
	}

}
