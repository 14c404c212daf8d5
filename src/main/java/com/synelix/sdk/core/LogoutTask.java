/*
 * Runnable that calls logout on its manager when run.
 */
package com.synelix.sdk.core;

class LogoutTask implements Runnable {
	final ControlManager manager;
	
	LogoutTask(ControlManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void run() {
		manager.logout();
	}
}
