/*
 * Handles the phone-change response. It shows a loading dialog while the request runs. On failure
 * it toasts the server's first field message or the status code. On success it caches the new
 * number in UserInfo and returns to MyInfoActivity 2000 ms later.
 */
package com.garsania.functions.personalcenter.info;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsania.model.UserInfo;
import com.garsania.widgets.ToastUtil;

import java.util.Iterator;
import java.util.Timer;

import org.apache.http.Header;
import org.json.JSONObject;

class UpdatePhoneResponseHandler extends JsonHttpResponseHandler {
	final UpdatePhoneActivity activity;

	UpdatePhoneResponseHandler(UpdatePhoneActivity activity) {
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
		ToastUtil.show(activity, "号码修改错误" + statusCode);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		activity.hideLoading();
		boolean needOtherError = true;
		try {
			// message is a JSON object encoded as a string; for example, {"mobile":["taken"]}
			// gives "号码修改失败,taken". A null body, bad text or a missing array throws and, like an
			// empty object, falls back to the status-code toast.
			JSONObject message = new JSONObject(errorResponse.optString("message"));
			Iterator<?> it = message.keys();
			if (it.hasNext()) {
				String key = it.next().toString();
				ToastUtil.show(activity, "号码修改失败," + message.optJSONArray(key).getString(0));
				needOtherError = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (needOtherError) {
			ToastUtil.show(activity, "号码修改失败" + statusCode);
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		ToastUtil.show(activity, "号码修改成功！");
		// Stores the trimmed phoneText as it stands when the response arrives.
		UserInfo.setMobile(activity.phoneText);
		Timer timer = new Timer();
		// This handler does not finish the activity; MyInfoNavigationTask opens MyInfoActivity
		// with CLEAR_TOP.
		timer.schedule(new MyInfoNavigationTask(this, timer), 2000);
	}
}
