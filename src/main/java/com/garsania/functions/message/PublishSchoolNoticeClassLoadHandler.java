/*
 * Loads the school's classes for PublishSchoolNoticeActivity. It shows a loading message around
 * the request and toasts the status code on failure. On success it rebuilds activity.classes from
 * the items array. When at least one class arrives, the first becomes selectedClass, its name is
 * shown and the publish button is revealed. An empty list only produces a toast, and this handler
 * then leaves the publish button untouched.
 */
package com.garsania.functions.message;

import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsania.R;
import com.garsania.model.ClassInfo;
import com.garsania.widgets.ToastUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加载班级数据处理器
 */
class PublishSchoolNoticeClassLoadHandler extends JsonHttpResponseHandler {

	final PublishSchoolNoticeActivity activity;

	PublishSchoolNoticeClassLoadHandler(PublishSchoolNoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
		activity.showLoading();
		activity.showLoadingMessage("加载班级数据...");
	}

	@Override
	public void onFinish() {
		activity.hideLoading();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		ToastUtil.show(activity, "加载班级数据错误" + statusCode);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		ToastUtil.show(activity, "加载班级数据失败" + statusCode);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		try {
			// The list is emptied before parsing, so an exception midway leaves only the rows read
			// so far and skips the selection step.
			activity.classes.clear();
			JSONArray rows = response.optJSONArray("items");
			for (int i = 0, count = rows.length(); i < count; i++) {
				JSONObject json = rows.optJSONObject(i);
				ClassInfo info = new ClassInfo();
				info.className = json.optString("classname", "");
				info.createTime = json.optString("ctime", "");
				info.description = json.optString("description", "");
				info.classId = json.optString("id", "");
				// school_id and status are read as ints, while the class id is kept as a string.
				info.schoolId = json.optInt("school_id", 0);
				info.status = json.optInt("status", 0);
				info.updateTime = json.optString("utime", "");
				activity.classes.add(info);
			}
			// The first class is selected by default, so a valid selection exists before any pick
			// dialog is used.
			if (activity.classes.isEmpty()) {
				ToastUtil.show(activity, "没有班级数据");
			} else {
				activity.selectedClass = activity.classes.get(0);
				activity.classText.setText(activity.selectedClass.className);
				activity.findViewById(R.id.button_publish).setVisibility(
						View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
