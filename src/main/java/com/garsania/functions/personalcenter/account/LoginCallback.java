/*
 * Handles the login HTTP response for LoginActivity, with behaviour chosen by the activity's
 * loginType. For type 1 it shows a loading dialog on start, stores the returned token in
 * UserInfo.tokenInfo and then asks the activity to fetch user info. For type 2 it passes the raw
 * JSON to onLoginSuccess and hides the loading dialog on finish. Either failure path hides the
 * dialog and shows a toast.
 */
package com.garsania.functions.personalcenter.account;

import com.garsania.model.UserInfo;
import com.garsania.widgets.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

class LoginCallback extends com.loopj.android.http.JsonHttpResponseHandler {
  final LoginActivity activity;

  LoginCallback(LoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onStart() {
    if (activity.loginType == 1) {
      activity.showLoading();
      activity.showLoadingMessage("登录中...");
    }
  }

  @Override
  public void onFinish() {
    if (activity.loginType == 2) {
      activity.hideLoading();
    }
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    activity.hideLoading();
    ToastUtil.showToast(activity, "登录错误" + statusCode);
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
    activity.hideLoading();
    ToastUtil.showToast(activity, "用户或密码错");
  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    if (1 == activity.loginType) {
      UserInfo.tokenInfo.updateFromJson(response);
      activity.fetchUserInfo();
    } else if (2 == activity.loginType) {
      activity.onLoginSuccess(response);
    }
  }
}
