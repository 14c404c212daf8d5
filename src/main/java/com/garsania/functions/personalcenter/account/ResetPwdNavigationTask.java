/*
 * Timer task that moves from the password validation screen to ResetPwdActivity with the phone
 * number and verification code typed there, then closes the validation screen. It cancels its own
 * timer first, so it runs once.
 */
package com.garsania.functions.personalcenter.account;

import android.content.Intent;
import android.widget.TextView;

import com.garsania.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * ResetPwdActivity 的页面跳转延时操作
 */
class ResetPwdNavigationTask extends TimerTask {
	final ValidatePasswordActivity activity;
	private final Timer timer;

	ResetPwdNavigationTask(ValidatePasswordActivity activity, Timer timer) {
		this.activity = activity;
		this.timer = timer;
	}

	@Override
	public void run() {
		timer.cancel();
		Intent intent = new Intent(activity, ResetPwdActivity.class);
		String mobile = ((TextView) activity.findViewById(R.id.new_phone_txt)).getText().toString().trim();
		// Both values are read and trimmed when the task fires, not when it was scheduled.
		String valiCode = ((TextView) activity.findViewById(R.id.vali_num_txt)).getText().toString().trim();
		intent.putExtra("mobile",	mobile);
		intent.putExtra("vali_code", valiCode);
		activity.startActivity(intent);
		activity.finish();
	}
}
