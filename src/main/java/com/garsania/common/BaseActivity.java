/*
 * Base activity that gives subclasses a click debounce, an optional loading dialog, and lifecycle
 * reporting to JPushInterface and MobclickAgent. The show, hide and message helpers silently skip
 * a null dialog, so subclasses must call initLoadingDialog before they have any effect. onResume
 * and onPause pair the page start and end events under the runtime class name, and onDestroy
 * releases the dialog.
 */
package com.garsania.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.garsania.widgets.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity implements View.OnClickListener {
	/**
	 * Time of the last click that isFastClick accepted; starting at zero means the first click is
	 * always accepted.
	 */
	private long lastClickTime = 0;
	protected LoadingDialog loadingDialog;

	/**
	 * 判断两次点击之间是否小于间隔时长
	 * 
	 * @param interval
	 *            间隔时间
	 * @return true为小于间隔，false大于间隔
	 */
	protected boolean isFastClick(long interval) {
		boolean isFast;
		// Only an accepted click moves lastClickTime, so a burst is measured from its first
		// accepted tap: with interval 800, taps at t, t+500 and t+900 return false, true, false.
		if (System.currentTimeMillis() - this.lastClickTime < interval) {
			isFast = true;
		} else {
			lastClickTime = System.currentTimeMillis();
			isFast = false;
		}
		return isFast;
	}

	/**
	 * 判断是否重复点击，默认间隔时间800毫秒
	 */
	protected boolean isFastClick() {
		return isFastClick(800);
	}

	protected void initLoadingDialog(Context context) {
		loadingDialog = new LoadingDialog(context);
	}

	public void showLoading() {
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			// cancel keeps the dialog object so showLoading can reuse it; dismissLoading is the
			// method that drops it.
			loadingDialog.cancel();
		}
	}

	public void showLoadingMessage(String message) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.setMessage(message);
		}
	}

	public void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Nulling the field turns later show and hide calls into no-ops until
			// initLoadingDialog runs again.
			loadingDialog = null;
		}
	}

	protected String getClassName() {
		return this.getClass().getName();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart(getClassName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd(getClassName());
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after the framework teardown so the dialog window does not outlive the activity.
		this.dismissLoading();
	}
}
