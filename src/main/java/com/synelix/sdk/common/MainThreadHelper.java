/*
 * Posts and cancels Runnables on the Android main looper through one lazily created static
 * Handler. Constructing an instance logs the caller's stack, clears that shared handler so the
 * next post or cancel creates a new one, and starts a background HandlerThread.
 */
package com.synelix.sdk.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import com.synelix.sdk.log.Logger;
import com.synelix.sdk.log.StackUtil;

public class MainThreadHelper {

	public static final String TAG = MainThreadHelper.class.getSimpleName();

	private HandlerThread handlerThread;
	private Handler handler;
	private static Handler mainHandler;

	public MainThreadHelper() {
		Logger.d(TAG, "init stack:" + StackUtil.currentStack());
		startThread();
	}

	/**
	 * Created on first use and reused until a constructor call resets it to null.
	 */
	private static Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}
	
	/**
	 * Null runnables are ignored here, as they are in cancel.
	 */
	public static void post(final Runnable runnable) {
		if (runnable != null) {
			getMainHandler().post(runnable);
		}
	}

	private void startThread() {
		mainHandler = null;
		handler = null;

		handlerThread = new HandlerThread(MainThreadHelper.class
				.getSimpleName(), 0);
		handlerThread.start();
	}

	public static void cancel(Runnable runnable) {
		if (runnable != null) {
			getMainHandler().removeCallbacks(runnable);
		}
	}
}
