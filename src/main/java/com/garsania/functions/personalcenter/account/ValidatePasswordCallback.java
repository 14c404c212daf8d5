/*
 * Handles the verify request. A loading dialog spans it, and a successful HTTP reply goes to
 * handleVerifyResponse, which still inspects the code field. Either failure shows the error text
 * and a visible but disabled code image.
 */
package com.garsania.functions.personalcenter.account;

import android.view.View;
import android.widget.ImageView;

import com.garsania.R;

import org.apache.http.Header;
import org.json.JSONObject;

class ValidatePasswordCallback extends com.loopj.android.http.JsonHttpResponseHandler {
  final ValidatePasswordActivity activity;

  ValidatePasswordCallback(ValidatePasswordActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onStart() {
    activity.showLoading();
    activity.showLoadingMessage("验证中...");
  }

  @Override
  public void onFinish() {
    activity.hideLoading();
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    activity.hideLoading();
    // Both failure paths match what handleVerifyResponse does for a non-zero code: the code image
    // stays disabled, so confirmPhone will allow another attempt.
    activity.findViewById(R.id.txt_error_msg).setVisibility(View.VISIBLE);
    ImageView imageView = (ImageView) activity.findViewById(R.id.new_phone_image2);
    imageView.setVisibility(View.VISIBLE);
    imageView.setEnabled(false);
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
    activity.hideLoading();
    activity.findViewById(R.id.txt_error_msg).setVisibility(View.VISIBLE);
    ImageView imageView = (ImageView) activity.findViewById(R.id.new_phone_image2);
    imageView.setVisibility(View.VISIBLE);
    imageView.setEnabled(false);
  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    activity.handleVerifyResponse(response);
  }
}
