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
			if (data.contains("clpss")) {
				responseHandlerCode = 910101;
			}
			Response parent = SoftSwitchParser.getInstance().parse(responseHandlerCode, new ByteArrayInputStream(data.getBytes()));
			if (parent == null) {
				Logger.error("ECSDK", "get soft address return null.");
				manager.notifyError(String.valueOf(170002), "返回包体错误");
				return;
			} else if (parent.hasError()) {
				Logger.error("ECSDK", "get soft address return errors: " + parent.statusCode);
				manager.notifyError(parent.statusCode, parent.statusMsg);
				return;
			}
			manager.softSwitch = (SoftSwitch) parent;
			Logger.debug("ECSDK", "nwgid " + manager.softSwitch.getNetworkGroupId());
			NativeInterface.SetNetworkGroupId(manager.softSwitch.getNetworkGroupId());
			manager.connectToCCP(manager.softSwitch);
		} catch (Exception e) {
			e.printStackTrace();
			manager.notifyError(String.valueOf(170009), e.getMessage());
		}
	}
}
