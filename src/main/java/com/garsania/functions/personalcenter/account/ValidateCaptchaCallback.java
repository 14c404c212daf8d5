/*
 * Handles the captcha-send request started by ValidatePasswordActivity.requestCode. Failures clear
 * codeSending, so the get-code button works again, and show a toast with the reason. Success sets
 * codeSent, which confirmPhone needs before it verifies. It then restyles the code button and
 * starts a 60-second countdown; codeSending is cleared only when the countdown ends.
 */
package com.garsania.functions.personalcenter.account;

import android.util.TypedValue;

import com.garsania.R;
import com.garsania.widgets.ToastUtil;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONObject;

class ValidateCaptchaCallback extends com.loopj.android.http.JsonHttpResponseHandler {
  final ValidatePasswordActivity activity;

  ValidateCaptchaCallback(ValidatePasswordActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onStart() {}

  @Override
  public void onFinish() {}

  @Override
  public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    activity.codeSending = false;
    ToastUtil.showToast(activity, "验证码发送失败" + statusCode);
  }

  /**
   * The server's message field is parsed as a JSON object, and the first string of the array under
   * its first key is shown. For example, {"mobile":["invalid"]} shows "invalid". A missing array
   * or any parse error falls back to the status-code toast.
   */
  @Override
  public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
    activity.codeSending = false;
    boolean showError = true;
    try {
      JSONObject messageJson = new JSONObject(response.optString("message"));
      Iterator keysIt = messageJson.keys();
      if (keysIt.hasNext()) {
        String key = keysIt.next().toString();
        String message = messageJson.optJSONArray(key).getString(0);
        ToastUtil.showToast(activity, "验证码发送失败," + message);
        showError = false;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (showError)
      ToastUtil.showToast(activity, "验证码发送失败" + statusCode);
  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    activity.codeSent = true;
    ToastUtil.showToast(activity, "验证码发送成功！");

    // The countdown runs 60000 ms in 1000 ms ticks. onTick shows millisUntilFinished/1000, so
    // 45500 ms left reads as 45. codeSending stays true until onFinish, which blocks repeat
    // requests.
    ValidatePasswordActivity.CodeCountDownTimer timer = activity.new CodeCountDownTimer(60000, 1000);
    activity.codeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.small_validate_textsize));
    activity.codeButton.setTextColor(activity.getResources().getColor(R.color.app_text_def));
    timer.start();
  }
}
