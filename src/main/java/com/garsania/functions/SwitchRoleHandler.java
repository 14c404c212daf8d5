/*
 * Drives the role switch request from MainActivity.switchRole: it shows the loading dialog with a
 * message on start, hides it on finish, updates UserInfo from the response and toasts the new
 * role. The failure callbacks hide the dialog and show the status code.
 */
package com.garsania.functions;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsania.model.UserInfo;

import org.apache.http.Header;
import org.json.JSONObject;

import com.garsania.widgets.ToastUtil;

class SwitchRoleHandler extends JsonHttpResponseHandler {
	final MainActivity activity;

	SwitchRoleHandler(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onStart() {
		// showLoading must come first because showLoadingMessage only updates a dialog that is
		// already showing.
		activity.showLoading();
		activity.showLoadingMessage("切换中...");
	};
	@Override
	public void onFinish() {
		activity.hideLoading();
	};

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		// UserInfo is updated before the role is read, so the toast names the new role; roles
		// other than 2 and 3 get no toast.
		UserInfo.updateBasicFromJson(response);
		
		switch (UserInfo.getRole()) {
        case 2:
        	ToastUtil.show("成功切换成老师");
            break;
        case 3:
        	ToastUtil.show("成功切换成家长");
            break;
        default:
            break;
    }
		
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseBody,
			Throwable e) {
		// onFinish hides the dialog as well; the second call does nothing because hideLoading
		// checks isShowing.
		activity.hideLoading();
		ToastUtil.showError(activity, "切换错误" + statusCode);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
		activity.hideLoading();
		ToastUtil.showError(activity, "切换失败" + statusCode);
	}
}
