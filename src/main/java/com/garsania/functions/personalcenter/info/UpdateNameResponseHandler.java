/*
 * Handles the name-change response. It shows a loading dialog while the request runs. On failure
 * it toasts either the server's first field message or the status code. On success it refreshes
 * UserInfo from the response and closes the screen 2000 ms later through FinishUpdateNameTask.
 */
package com.garsania.functions.personalcenter.info;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsania.model.UserInfo;
import com.garsania.widgets.ToastUtil;

import java.util.Iterator;
import java.util.Timer;

import org.apache.http.Header;
import org.json.JSONObject;

class UpdateNameResponseHandler extends JsonHttpResponseHandler {
	final UpdateNameActivity activity;

	UpdateNameResponseHandler(UpdateNameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
		activity.showLoading();
		activity.showLoadingMessage("处理中...");
	}

	@Override
	public void onFinish() {
		activity.hideLoading();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		activity.hideLoading();
		// Used when the error body is not JSON; only the status code is shown.
		ToastUtil.show(activity, "昵称修改错误" + statusCode);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		activity.hideLoading();
		boolean needOtherError = true;
		try {
			// The message field holds a JSON object encoded as a string, mapping field names to
			// arrays of texts. For example, {"realname":["too short"]} gives "昵称修改失败,too short". A
			// null body, unparsable text or a missing array throws. An empty object has no key.
			// Both cases fall back to the status-code toast.
			JSONObject message = new JSONObject(errorResponse.optString("message"));
			Iterator<?> it = message.keys();
			if (it.hasNext()) {
				String key = it.next().toString();
				ToastUtil.show(activity, "昵称修改失败," + message.optJSONArray(key).getString(0));
				needOtherError = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (needOtherError) {
			ToastUtil.show(activity, "昵称修改失败" + statusCode);
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		ToastUtil.show(activity, "昵称修改成功！");
		UserInfo.updateMinimalFromJson(response);
		Timer timer = new Timer();
		// The task runs on this timer's thread and cancels the timer itself.
		timer.schedule(new FinishUpdateNameTask(this, timer), 2000);
	}
}
