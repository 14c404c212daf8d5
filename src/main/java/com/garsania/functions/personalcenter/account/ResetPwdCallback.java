/*
 * Handles the reset-password request for ResetPwdActivity. A loading dialog spans the request, and
 * failures show an error toast. Success shows a toast and closes the activity two seconds later
 * through ActivityFinishTask.
 */
package com.garsania.functions.personalcenter.account;

import java.util.Iterator;
import java.util.Timer;

import com.garsania.widgets.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

class ResetPwdCallback extends com.loopj.android.http.JsonHttpResponseHandler {
  final ResetPwdActivity activity;

  ResetPwdCallback(ResetPwdActivity activity) {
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
    ToastUtil.showToast(activity, "密码修改错误" + statusCode);
  }

  /**
   * A JSON error body is read as follows: its message field is itself parsed as a JSON object, and
   * the first string of the array under its first key is appended to the toast. For example, a
   * message of {"password":["too short"]} shows "too short". A missing array or any parse error
   * falls through to the generic toast with the status code.
   */
  @Override
  public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
    activity.hideLoading();
    boolean showError = true;
    try {
      JSONObject messageJson = new JSONObject(response.optString("message"));
      Iterator keysIt = messageJson.keys();
      if (keysIt.hasNext())
      {
        String key = keysIt.next().toString();
        String message = messageJson.optJSONArray(key).getString(0);
        ToastUtil.showToast(activity, "密码修改失败," + message);
        showError = false;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (showError)
      ToastUtil.showToast(activity, "密码修改失败" + statusCode);
  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    ToastUtil.showToast(activity, "密码修改成功！");

    Timer finishTimer = new Timer();
    // Finishing is deferred by 2000 ms rather than done at once; ActivityFinishTask reaches the
    // activity through this callback's activity field.
    finishTimer.schedule(new ActivityFinishTask(this), 2000);
  }
}
