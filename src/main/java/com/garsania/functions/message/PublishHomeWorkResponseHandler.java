/*
 * Handles the publish-homework request: a loading message runs from start to finish, and either
 * failure toasts an error with the status code and leaves the activity open. On success it toasts,
 * records an analytics event tagged with the current user id, sets result code 1 and closes the
 * activity.
 */
package com.garsania.functions.message;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsania.model.UserInfo;
import com.garsania.widgets.ToastUtil;

/**
 * 发布作业
 */
class PublishHomeWorkResponseHandler extends JsonHttpResponseHandler {

	final PublishHomeWorkActivity activity;

	PublishHomeWorkResponseHandler(PublishHomeWorkActivity activity) {
		this.activity = activity;
	}

	/**
	 * Shows the loading view with the publishing message; onFinish() hides it again.
	 */
	@Override
	public void onStart() {
		activity.showLoading();
		activity.showLoadingMessage("发布作业...");
	}

	@Override
	public void onFinish() {
		activity.hideLoading();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		ToastUtil.show(activity, "发布作业错误" + statusCode);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		ToastUtil.show(activity, "发布作业失败" + statusCode);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		ToastUtil.show(activity, "发布作业成功");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", UserInfo.getUserId());
		com.umeng.analytics.MobclickAgent.onEvent(activity, "publish_homework_submit", map);
		// The failure paths set no result, so the caller receives the default cancelled code
		// unless publishing succeeded.
		activity.setResult(1);
		activity.finish();
	}

}
