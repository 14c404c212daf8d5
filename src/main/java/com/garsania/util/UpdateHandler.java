/*
 * Receives the download thread's messages and turns each code into a toast plus a call on the
 * owning AppUpdater. Code 11 shows the notification, 12 updates progress, 13 removes the
 * notification and starts the installer, and 14 removes it. Any other code is ignored.
 */
package com.garsania.util;

import android.os.Handler;
import android.os.Message;

import com.garsania.widgets.ToastUtil;

class UpdateHandler extends Handler {
        final AppUpdater owner;

        UpdateHandler(AppUpdater appUpdater) {
            // The no-argument Handler constructor binds to the looper of the thread that runs
            // AppUpdater.init.
            super();
            owner = appUpdater;
        }

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 11:
			ToastUtil.showMessage(owner.context, "开始下载家长会更新包");
			owner.showNotification();
			break;
		case 12:
			ToastUtil.showMessage(owner.context, "已下载家长会更新包" +msg.obj.toString()+ "%");
			// msg.obj is the boxed percentage from the download thread, parsed back to an int.
			owner.updateProgress(Integer.valueOf(msg.obj.toString()));
			break;
		case 13:
			ToastUtil.showMessage(owner.context, "家长会更新包下载完成");
			owner.cancelNotification(owner.notifyId);
			owner.installApk();
			break;
		case 14:
			ToastUtil.showMessage(owner.context, "家长会更新包下载失败");
			owner.cancelNotification(owner.notifyId);
			break;
		}
	}
}
