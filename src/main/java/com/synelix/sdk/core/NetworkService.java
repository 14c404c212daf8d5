/*
 * Watches connectivity changes and passes each one to its ManagerListener; in ControlManager that
 * listener forwards the values to the native engine. The receiver is registered in the
 * constructor, so stop must be called once when the owner is torn down, as ControlManager.destroy
 * does.
 */
package com.synelix.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.synelix.sdk.common.NetStatusUtil;
import com.synelix.sdk.message.parse.GroupNoticeParser;
import com.synelix.sdk.message.parse.MessageParser;

/**
 * Network service of the communication SDK.
 */
public class NetworkService {

	private static final String TAG = "ECSDK." + NetworkService.class.getSimpleName();

	// The context of the NetworkService, taken from the ControlManager instance.
	private final Context context;
	// The manager that owns this NetworkService.
	private final ManagerListener listener;

	private final MessageParser messageParser;
	private final GroupNoticeParser groupNoticeParser;

	// Hands each connectivity change to the manager.
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			// Reads state through the stored context, not the ctx passed to onReceive.
			boolean connected = NetStatusUtil.isNetworkConnected(context);
			// The connected flag is passed both as connected and as reconnect. A restored network
			// gives (type, true, true), and a lost one gives (type, false, false).
			listener.setNetworkType(NetStatusUtil.getNetworkType(context), connected, connected);
		}
	};

	public NetworkService(Context ctx, ManagerListener manager) {
		this.context = ctx;
		this.listener = manager;
		this.messageParser = new MessageParser();
		this.groupNoticeParser = new GroupNoticeParser();
		context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void stop() {
		// Must run exactly once, because Android throws on unregistering a receiver that is not
		// registered.
		context.unregisterReceiver(receiver);
	}
	
	public interface ManagerListener {
		void setNetworkType(int type, boolean connected, boolean reconnect);
	}

}
