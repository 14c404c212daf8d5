/*
 * Handles the publish-notice request: a loading message shows while it runs, and either failure
 * toasts an error with the status code. On success it toasts a confirmation, sets result code 1
 * and finishes the activity.
 */
package com.garsania.functions.message;

import org.apache.http.Header;
import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsania.widgets.ToastUtil;

/**
 * 发布消息处理
 */
class PublishSchoolNoticeResponseHandler extends JsonHttpResponseHandler {

	final PublishSchoolNoticeActivity activity;

	PublishSchoolNoticeResponseHandler(PublishSchoolNoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
		activity.showLoading();
		activity.showLoadingMessage("发布公告...");
	}

	@Override
	public void onFinish() {
		activity.hideLoading();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		ToastUtil.show(activity, "发布公告错误" + statusCode);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		ToastUtil.show(activity, "发布公告失败" + statusCode);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		ToastUtil.show(activity, "发布公告成功");
		// The failure callbacks set no result and leave the activity open, so the caller sees code
		// 1 only after a success.
		activity.setResult(1);
		activity.finish();
	}
}
