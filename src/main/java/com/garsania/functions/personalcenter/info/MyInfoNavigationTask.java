/*
 * One-shot timer task scheduled after a phone update succeeds: it stops its own timer and opens
 * MyInfoActivity.
 */
package com.garsania.functions.personalcenter.info;

import android.content.Intent;

import com.garsania.functions.personalcenter.MyInfoActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * UpdatePhoneActivity 的页面跳转延时操作，返回到我的信息界面
 */
class MyInfoNavigationTask extends TimerTask {
	final UpdatePhoneResponseHandler responseHandler;
	private final Timer timer;

	MyInfoNavigationTask(UpdatePhoneResponseHandler responseHandler, Timer timer) {
		this.responseHandler = responseHandler;
		this.timer = timer;
	}

	@Override
	public void run() {
		timer.cancel();
		Intent intent = new Intent(responseHandler.activity, MyInfoActivity.class);
		// With CLEAR_TOP, if MyInfoActivity is already in the task, the activities above it are
		// closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		responseHandler.activity.startActivity(intent);
	}
}
