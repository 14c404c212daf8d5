/*
 * Compares the server's build with the installed versionCode and, when the server is newer and the
 * build was not declined, toasts and opens MainActivity's update dialog, forced when force_update
 * is "1". Declined builds are the ones ForceUpdateClickListener stored; any error is only printed.
 */
package com.garsania.functions;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import com.garsania.util.PrefsStore;
import com.garsania.widgets.ToastUtil;

class VersionCheckHandler extends JsonHttpResponseHandler {
	final MainActivity activity;
	
	VersionCheckHandler(MainActivity activity) {
		super();
		this.activity = activity;
	}

	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		// An open dialog means the user has not answered yet, so this response is dropped.
		if (activity.updateDialogShowing) {
			return;
		}
		try {
			// A missing build defaults to 0, which no non-negative versionCode is below, so no
			// dialog appears.
			Double serverBuild = response.optDouble("build", 0);
			Double serverVersionName = response.optDouble("version", 0);
			String isForceUpdate = response.optString("force_update", "0");
			String updateUrl = response.optString("update_url", "");
			if ("".equals(updateUrl) || updateUrl == null) {
				// 更新地址为空时使用默认地址
				updateUrl = "http://www.appsite.example";
			}
			// 用户未选择跳过该版本时进行升级处理
			if (!serverBuild.toString().equals(PrefsStore.getString("appver_notdisplay_code", ""))){
				// Reached only when the build string differs from the declined one: a stored
				// "12.0" blocks a server build of 12, while 13 passes.
				PackageManager manager = activity.getPackageManager();
				// 版本
				PackageInfo info = manager.getPackageInfo(activity.getPackageName(),
						0);
				int localVersionCode = info.versionCode;
				// versionCode is widened to double for the comparison; with versionCode 11, build
				// 12 and force_update "1" the dialog is forced, and with "0" it can be declined.
				if (localVersionCode < serverBuild && "1".equals(isForceUpdate)) {
					String alertMessage = "家长会版本太旧了\n必须更新到 "+serverVersionName+" 版本。";
					ToastUtil.show(activity, alertMessage);
					activity.showUpdateDialog(alertMessage, serverBuild ,true, updateUrl);
				} else if (localVersionCode < serverBuild) {
					String alertMessage = "家长会 "+serverVersionName+" 版本发布了\n请更新app。";
					ToastUtil.show(activity, alertMessage);
					activity.showUpdateDialog(alertMessage, serverBuild ,false, updateUrl);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
