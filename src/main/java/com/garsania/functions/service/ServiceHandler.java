/*
 * Processes message 1 by running the service's token check and then scheduling the next message 1
 * five minutes later, forming the periodic loop.
 */
package com.garsania.functions.service;

import android.os.Handler;
import android.os.Message;

class ServiceHandler extends Handler {
	final GarsaNiaService service;

	ServiceHandler(GarsaNiaService service) {
		this.service = service;
		
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			service.checkRefreshTokenExpire();
			service.handler.sendEmptyMessageDelayed(1, 5*60000L);
			break;
		}
	}
}
