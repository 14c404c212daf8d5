/*
 * One SDK device. The constructor registers it in the shared SdkContext. login hands the account
 * and listener to ControlManager and starts the soft-switch request, and getDeviceState reads the
 * outcome back from that manager. destroy logs out, releases the manager and unregisters the
 * device.
 */
package com.synelix.sdk.core;

import android.content.Context;

import com.synelix.sdk.control.EventListener;
import com.synelix.sdk.core.impl.ECDeviceStateInfo;
import com.synelix.sdk.core.setup.AccountConfig;
import com.synelix.sdk.error.GenericException;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * 设备: 持有ControlManager, 用帐号信息获取软交换地址并注册到底层引擎.
 */
public class ECDeviceImpl {
	/**
	 * Key under which this device sits in SdkContext.deviceMap; random for each instance.
	 */
	private final UUID id = UUID.randomUUID();
	private ControlManager manager;

	public ECDeviceImpl(Context context) {
		SdkContext sdkContext = SdkContext.getInstance();
		sdkContext.context = context.getApplicationContext();
		// Held weakly, so the map alone does not keep the device alive.
		sdkContext.deviceMap.put(id, new WeakReference<ECDeviceImpl>(this));
	}

	/**
	 * 异步登录: 结果由getDeviceState查询, 错误回调listener.onError.
	 */
	public void login(AccountConfig account, EventListener listener) throws GenericException {
		// Account, listener and UrlBuilder.config are all assigned before requestSoftSwitch starts
		// the request.
		manager = ControlManager.getInstance(SdkContext.getInstance().getContext());
		manager.account = account;
		manager.eventListener = listener;
		UrlBuilder.config = account;
		manager.requestSoftSwitch();
	}

	public ECDeviceStateInfo getDeviceState() {
		if (manager == null)
			return new ECDeviceStateInfo(null, false, null);
		// Connect info stays null until the soft-switch response has arrived.
		String connectInfo = manager.softSwitch == null ? null : manager.softSwitch.getConnectInfo();
		return new ECDeviceStateInfo(manager.account.getVoipAccount(), manager.isConnected(), connectInfo);
	}

	public void destroy() {
		SdkContext.getInstance().deviceMap.remove(id);
		if (manager != null) {
			manager.logout();
			// logout runs before destroy, and manager is then cleared so getDeviceState reports
			// the empty state.
			manager.destroy();
			manager = null;
		}
	}
}
