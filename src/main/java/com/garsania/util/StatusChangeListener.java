/*
 * Reacts to IM status changes after a successful connect. Network loss and being kicked off show a
 * toast, and any state other than connected, connecting or web login reconnects without a
 * callback.
 */
package com.garsania.util;

import com.garsania.widgets.ToastUtil;

import io.rong.imkit.RongIM;

class StatusChangeListener implements RongIM.ConnectionStatusListener {

	@Override
	public void onChanged(RongIM.ConnectionStatusListener.ConnectionStatus status) {
		switch (status) {
		case CONNECTED:
		case CONNECTING:
		case LOGIN_ON_WEB:
			break;
		case NETWORK_UNAVAILABLE:
			ToastUtil.show("网络不可用！");
			break;
		case KICKED_OFFLINE_BY_OTHER_CLIENT:
			ToastUtil.show("您的账户在其他设备登录，通讯将不对本机开放。");
			break;
		default:
			RongConnectionHelper.connect(null);
			break;
		}
	}

}
