/*
 * Each start asks RongConnectionHelper to connect, and START_STICKY has the system restart the
 * service after it is killed, so the connection is tried again.
 */
package com.garsania.functions.irong;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garsania.util.RongConnectionHelper;

/**
 * Keeps the chat connection: each start connects when it is not connected yet.
 */
public class RongIMService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		RongConnectionHelper.ensureConnected(null);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}
}
