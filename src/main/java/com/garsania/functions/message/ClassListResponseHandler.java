/*
 * Parses the class-list reply for PublishHomeWorkActivity into its classes list, then preselects
 * the first class and reveals the publish button. The loading dialog opens in onStart and closes
 * in onFinish, so the failure callbacks only need to toast the HTTP status.
 */
package com.garsania.functions.message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsania.R;
import com.garsania.model.ClassInfo;
import com.garsania.widgets.ToastUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import android.view.View;

class ClassListResponseHandler extends JsonHttpResponseHandler {
	final PublishHomeWorkActivity activity;

	@Override
	public void onStart() {
		activity.showLoading();
		activity.showLoadingMessage("加载班级数据...");
	}

	@Override
	public void onFinish() {
		activity.hideLoading();
	}

	ClassListResponseHandler(PublishHomeWorkActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Used when the failure body is plain text rather than JSON; the status code is appended to
	 * the warning.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		ToastUtil.showWarning(activity, "加载班级数据错误" + statusCode);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		ToastUtil.showWarning(activity, "加载班级数据失败" + statusCode);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		try {
			// The list is rebuilt on each success, so a repeated load replaces the classes instead
			// of duplicating them.
			activity.classes.clear();
			// With no items array, optJSONArray returns null and length() throws; the catch below
			// only prints it, which leaves classes empty after the clear above.
			JSONArray items = response.optJSONArray("items");
			int count = items.length();
			for (int i = 0; i < count; i++) {
				JSONObject item = items.optJSONObject(i);
				ClassInfo classInfo = new ClassInfo();
				// Missing fields fall back to empty strings or 0, so every array entry is added
				// even when it is partial.
				classInfo.className = item.optString("classname", "");
				classInfo.createTime = item.optString("ctime", "");
				classInfo.description = item.optString("description", "");
				classInfo.classId = item.optString("id", "");
				classInfo.schoolId = item.optInt("school_id", 0);
				classInfo.status = item.optInt("status", 0);
				classInfo.updateTime = item.optString("utime", "");
				activity.classes.add(classInfo);
			}
			if (activity.classes.isEmpty()) {
				ToastUtil.showWarning(activity, "没有班级数据");
			} else {
				// The first class is shown as the selection, and the publish button becomes
				// visible only once at least one class exists.
				activity.selectedClass = activity.classes.get(0);
				activity.classView.setText(activity.selectedClass.className);
				activity.findViewById(R.id.titlebar_publish).setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
