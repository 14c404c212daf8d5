package com.garsania.functions.personalcenter.account;

import android.view.View;
import android.widget.ImageView;

import com.garsania.R;

import org.apache.http.Header;
import org.json.JSONObject;

class ValidatePasswordCallback extends com.c.a.a.l {
  final ValidatePasswordActivity activity;

  ValidatePasswordCallback(ValidatePasswordActivity activity) {
    this.activity = activity;
  }

  @Override
  public void a() {
    activity.showLoading();
    activity.showLoadingMessage("验证中...");
  }

  @Override
  public void b() {
    activity.hideLoading();
  }

  @Override
  public void a(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    activity.hideLoading();
    activity.findViewById(R.id.txt_error_msg).setVisibility(View.VISIBLE);
    ImageView imageView = (ImageView) activity.findViewById(R.id.new_phone_image2);
    imageView.setVisibility(View.VISIBLE);
    imageView.setEnabled(false);
  }

  @Override
  public void a(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
    activity.hideLoading();
    activity.findViewById(R.id.txt_error_msg).setVisibility(View.VISIBLE);
    ImageView imageView = (ImageView) activity.findViewById(R.id.new_phone_image2);
    imageView.setVisibility(View.VISIBLE);
    imageView.setEnabled(false);
  }

  @Override
  public void a(int statusCode, Header[] headers, JSONObject response) {
    activity.handleCaptchaResponse(response);
  }
}
