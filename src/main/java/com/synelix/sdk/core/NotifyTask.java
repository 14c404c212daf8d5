/*
 * Delivers one error event to the manager's listener when run, and skips it if the listener is
 * null at that moment.
 */
package com.synelix.sdk.core;

import com.synelix.sdk.ErrorEvent;

class NotifyTask implements Runnable {
	final ControlManager manager;
	private final ErrorEvent event;
	
	NotifyTask(ControlManager manager, ErrorEvent event) {
		this.manager = manager;
		this.event = event;
	}
	
	@Override
	public void run() {
		if (manager.eventListener != null) {
			manager.eventListener.onError(event);
		}
	}
	
}
