/*
 * Handles the reply to the soft-switch request. A network failure reports 170002. On success it
 * parses the body into a SoftSwitch, stores it in the manager, passes its network group id to the
 * native engine and then calls connectToCCP. A null parse, a server error code or any exception is
 * reported through notifyError.
 */
package com.synelix.sdk.core;

import com.CCP.phone.NativeInterface;
import com.synelix.sdk.core.setup.SoftSwitch;
import com.synelix.sdk.error.SdkException;
import com.synelix.sdk.log.Logger;
import com.synelix.sdk.network.RequestCallback;
import com.synelix.sdk.message.parse.SoftSwitchParser;

import java.io.ByteArrayInputStream;

class SoftSwitchCallback implements RequestCallback {
	final ControlManager manager;
	
	SoftSwitchCallback(ControlManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void onFailure(SdkException e) {
		e.printStackTrace();
		manager.reportError(170002);
	}

	@Override
	public void onSuccess(String data) {
		try {
			int responseHandlerCode = 910100;
			// The parser handler code depends on the body: a body containing the marker string
			// uses 910101, any other body uses 910100.
			if (data.contains("clpss")) {
				responseHandlerCode = 910101;
			}
			Response response = SoftSwitchParser.getInstance().parse(responseHandlerCode, new ByteArrayInputStream(data.getBytes()));
			if (response == null) {
				Logger.error("ECSDK", "get soft address return null.");
				manager.notifyError(String.valueOf(170002), "返回包体错误");
				return;
			} else if (response.hasError()) {
				Logger.error("ECSDK", "get soft address return errors: " + response.statusCode);
				manager.notifyError(response.statusCode, response.statusMsg);
				return;
			}
			// Stored before connectToCCP, so isConnected can see it. A parse result that is not a
			// SoftSwitch fails the cast and ends in the catch below.
			manager.softSwitch = (SoftSwitch) response;
			Logger.debug("ECSDK", "nwgid " + manager.softSwitch.getNetworkGroupId());
			NativeInterface.SetNetworkGroupId(manager.softSwitch.getNetworkGroupId());
			manager.connectToCCP(manager.softSwitch);
		} catch (Exception e) {
			e.printStackTrace();
			manager.notifyError(String.valueOf(170009), e.getMessage());
		}
	}
}
