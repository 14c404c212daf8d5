/*
 * Handles the result of an IM connect attempt. Failures are logged, and known error codes are also
 * shown to the user as a fixed toast. Success runs the caller's follow-up and then installs the
 * connection status listener, so later drops are handled.
 */
package com.garsania.util;

import com.garsania.widgets.ToastUtil;

import io.rong.imlib.RongIMClient;

class ConnectResultCallback implements RongIMClient.ConnectCallback {

	private final Runnable callback;
	
	ConnectResultCallback(Runnable callback) {
		this.callback = callback;
	}
	
	@Override
	public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
		ChatLog.logDebug("Connect:", "errorCode = " + errorCode.getValue());
		// Codes without a case are only logged.
		switch (errorCode.getValue()) {
		case -2:
			ToastUtil.show("消息发送处理失败");
			break;
		case -1:
			ToastUtil.show("未知错误");
			break;
		case 405:
			ToastUtil.show("被对方加入黑名单");
			break;
		case 2002:
			ToastUtil.show("数据包不完整，请求数据包有缺失");
			break;
		case 2003:
			ToastUtil.show("服务器不可用");
			break;
		case 2004:
			ToastUtil.show("错误的令牌");
			break;
		case 2006:
			ToastUtil.show("服务器数据库错误");
			break;
		case 3001:
		case 5004:
			ToastUtil.show("连接服务器超时，请检查当前网络状况");
			break;

		default:
			break;
		}
	}

	@Override
	public void onSuccess(String userid) {
		ChatLog.logDebug("Connect:", "Login successfully.");
		if (callback != null)
			callback.run();
		RongConnectionHelper.registerStatusListener();
	}

}
