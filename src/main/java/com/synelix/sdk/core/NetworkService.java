package com.synelix.sdk.core;

import android.content.Context;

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

	private final MessageParser responseHandler;
	private final GroupNoticeParser sender;

	public NetworkService(Context ctx, ManagerListener manager) {
		this.context = ctx;
		this.listener = manager;
		this.responseHandler = new MessageParser();
		this.sender = new GroupNoticeParser();
	}
	
	public interface ManagerListener {
	}

}
