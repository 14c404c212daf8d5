/*
 * Downloads an app update package in the background, shows its progress in a status-bar
 * notification, then starts the system installer. One shared instance holds the application
 * context and an UpdateHandler. startDownload launches a DownloadThread, which posts numbered
 * messages to that handler. The handler then calls showNotification, updateProgress,
 * cancelNotification and installApk on its own thread. The static downloading flag is set here and
 * cleared by the thread when it ends, which keeps a second download from starting. getInstance
 * must be called with a context before startDownload, because the handler and notification manager
 * are created in init.
 */
package com.garsania.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.RemoteViews;

import com.garsania.R;
import com.garsania.widgets.ToastUtil;

import java.io.File;

public class AppUpdater {
	Context context;
	Handler handler;
	private static Notification notification;
	static int notifyId;
	private static NotificationManager notificationManager;
	static String apkFileName;

	//TODO 目前不支持多任务下载
	static boolean downloading = false;

	private static AppUpdater instance = new AppUpdater();

	public static AppUpdater getInstance(Context context){
		instance.init(context);
		return instance;
	}

	private AppUpdater(){
	}

	/**
	 * Only the first call takes effect and later contexts are ignored. Keeping the application
	 * context avoids holding on to an activity.
	 */
	public void init(Context context){
		if(this.context == null) {
			this.context = context.getApplicationContext();
			notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
			handler = new UpdateHandler(this);
		}
	}

	/**
	 * Creates a fresh notification with its progress bar at 0 of 100. FLAG_NO_CLEAR keeps the user
	 * from swiping it away while the download runs.
	 */
	final void showNotification() {
		notification = new Notification();
		notification.icon = R.drawable.logo;
		notification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.downnotification);
		notification.contentView.setProgressBar(R.id.pb, 100, 0, false);
		notification.contentView.setImageViewResource(R.id.myimage,
				R.drawable.logo);
		notification.contentView.setTextViewText(R.id.mytitle, "团游");
		notification.contentIntent = null;

		notification.flags |= Notification.FLAG_NO_CLEAR;
		notificationManager.notify(notifyId, notification);
	}

	@SuppressWarnings("deprecation")
	void updateProgress(int progress) {
		notification.contentView.setTextViewText(R.id.mytitle, "已下载家长会更新包"
				+ progress + "%");
		notification.contentView.setProgressBar(R.id.pb, 100, progress, false);
		notificationManager.notify(notifyId, notification);
		if (progress == 100) {
			notificationManager.cancel(notifyId);
		}
	}

	void cancelNotification(int notifyId){
		notificationManager.cancel(notifyId);
		notification = null;
	}




	/**
	 * synchronized together with the flag check means concurrent calls start at most one thread.
	 * Calls made while a download runs are ignored.
	 */
	public synchronized void startDownload(String url){

		if(!downloading) {
			downloading = true;
			new DownloadThread(this, url).start();
		}
	}


	/**
	 * Opens the file the download thread named in apkFileName, under the download folder of the
	 * storage root, using the package-archive MIME type. FLAG_ACTIVITY_NEW_TASK is needed because
	 * the context is the application context, not an activity.
	 */
	final void installApk() {
		StringBuilder builder = new StringBuilder();
		File file = new File(StorageDirs.getRootDir(), builder.append(StorageDirs.downloadDirName).append("/").append(apkFileName).toString());
		if (!file.exists()) {
			ToastUtil.showNotice(context, "未找到家长会安装文件");
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
