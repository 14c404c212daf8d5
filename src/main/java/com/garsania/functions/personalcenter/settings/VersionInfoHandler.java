/*
 * Drives the version screen from the server reply: shows the loading dialog when the request
 * starts, hides it on finish or either failure form, and on success sets the activity's
 * downloadUrl and shows either an update prompt or the up-to-date label.
 */
package com.garsania.functions.personalcenter.settings;

import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsania.R;

import org.apache.http.Header;
import org.json.JSONObject;

class VersionInfoHandler extends JsonHttpResponseHandler {
	final VersionInfoActivity activity;

	VersionInfoHandler(VersionInfoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onStart() {
		activity.showLoading();
		activity.showLoadingMessage("请稍候...");
	}
	
	@Override
	public void onFinish() {
		activity.hideLoading();
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable e) {
		activity.hideLoading();
	}
	
	@Override
	public void onFailure(int statusCode,
			Header[] headers, Throwable e,
			JSONObject errorResponse) {
		activity.hideLoading();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		System.out.println(response);

		// Missing fields default to 0, so build 0.0 never exceeds a versionCode of 0 or more and
		// the up-to-date label is shown.
		Double build = response.optDouble("build", 0.0);
		Double version = response.optDouble("version", 0.0);
		String forceUpdate = response.optString("force_update", "0");
		activity.downloadUrl = response.optString("update_url", "0");
		// The int versionCode is widened to double for comparison; for example versionCode 12 with
		// build 13.0 and force_update "1" gives the must-update text.
		if (activity.versionCode < build && "1".equals(forceUpdate)) {
			// 强制更新版本
			activity.findViewById(R.id.button_down_app).setVisibility(View.VISIBLE);
			activity.downloadHint.setText("家长会版本太旧了\n必须更新到 " + version + " 版本。");
		} else if (activity.versionCode < build) {
			// 版本有新的更新
			activity.findViewById(R.id.button_down_app).setVisibility(View.VISIBLE);
			activity.downloadHint.setText("家长会 " + version + " 版本发布了\n请更新app。");
		} else {
			// 版本已经是最新版本
			activity.findViewById(R.id.txt_version_info).setVisibility(View.VISIBLE);
		}
	}
}
