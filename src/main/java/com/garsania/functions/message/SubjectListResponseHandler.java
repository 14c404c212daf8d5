/*
 * Parses the subject-list reply for PublishHomeWorkActivity into its subjects list, then
 * preselects the first subject and shows it along with the publish button. Loading UI opens in
 * onStart and closes in onFinish. Both failure callbacks toast the status code.
 */
package com.garsania.functions.message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsania.R;
import com.garsania.widgets.ToastUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import android.view.View;

class SubjectListResponseHandler extends JsonHttpResponseHandler {
	final PublishHomeWorkActivity activity;

	@Override
	public void onStart() {
		activity.showLoading();
		activity.showLoadingMessage("加载科目数据...");
	}

	@Override
	public void onFinish() {
		activity.hideLoading();
	}

	SubjectListResponseHandler(PublishHomeWorkActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Used when the failure body is not JSON.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		ToastUtil.showWarning(activity, "加载科目数据错误" + statusCode);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		ToastUtil.showWarning(activity, "加载科目数据失败" + statusCode);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		try {
			// A reply without items makes items null; the exception that follows is caught below
			// and only printed.
			JSONArray items = response.optJSONArray("items");
			int count = items.length();
			for (int i = 0; i < count; i++) {
				JSONObject item = items.optJSONObject(i);
				// SubjectItem is an inner class, so it must be created through the activity
				// instance.
				PublishHomeWorkActivity.SubjectItem subject = activity.new SubjectItem();
				int sid = item.optInt("id", 0);
				// A missing id defaults to 0 and a missing name to "0".
				String sname = item.optString("subjectname", "0");
				subject.id = sid;
				subject.name = sname;
				// Entries are appended to subjects without clearing it first, so entries from an
				// earlier call remain.
				activity.subjects.add(subject);
			}
			if (activity.subjects.isEmpty()) {
				ToastUtil.showWarning(activity, "没有科目数据");
			} else {
				// The first subject becomes the default selection, and the publish button is shown
				// only when one exists.
				activity.selectedSubject = (activity.subjects.get(0));
				activity.subjectView.setText(activity.selectedSubject.name);
				activity.findViewById(R.id.titlebar_publish).setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
