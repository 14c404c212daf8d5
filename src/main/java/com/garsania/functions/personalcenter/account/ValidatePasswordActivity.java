/*
 * Verifies a mobile number by sending a captcha and checking it before moving on.
 * ValidatePhoneWatcher validates the typed number, and requestCode asks for a code through
 * ValidateCaptchaCallback. confirmPhone then sends the number and code to the verify endpoint, and
 * the reply comes back through ValidatePasswordCallback into handleVerifyResponse. The enabled
 * flags of two status images double as state: the phone image is enabled only for a well-formed
 * number, and the code image only after a successful verify.
 */
package com.garsania.functions.personalcenter.account;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.util.ApiClient;

import java.util.Timer;

import org.json.JSONObject;

public class ValidatePasswordActivity extends BaseActivity {
  /**
   * Restyled by ValidatePhoneWatcher, by ValidateCaptchaCallback and by the countdown, so all
   * three share this reference.
   */
  TextView codeButton;
  // eleven-digit mobile number
  String phonePattern = "[0-9]{11}";
  /**
   * True from the moment a code is requested until the request fails or the countdown ends; while
   * it is set, requestCode does nothing.
   */
  boolean codeSending = false;
  /**
   * Set once a captcha has been sent successfully and never cleared here; confirmPhone requires
   * it.
   */
  boolean codeSent = false;
  com.loopj.android.http.JsonHttpResponseHandler verifyCallback = new ValidatePasswordCallback(this);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_personalcenter_account_valipassword);
    initViews(savedInstanceState);
    initLoadingDialog(this);
  }

  /**
   * Both status images start hidden and disabled, and the error text starts hidden. A disabled
   * phone image keeps requestCode and confirmPhone idle until a valid number is typed.
   */
  protected void initViews(Bundle savedInstanceState) {
    findViewById(R.id.titlebar_back).setOnClickListener(this);
    findViewById(R.id.titlebar_edit).setOnClickListener(this);
    findViewById(R.id.button_get).setOnClickListener(this);
    ((TextView) findViewById(R.id.titlebar_title)).setText("验证手机");
    TextView phoneText = (TextView) findViewById(R.id.new_phone_txt);
    ImageView codeImage = (ImageView) findViewById(R.id.new_phone_image2);
    codeImage.setVisibility(View.GONE);
    codeImage.setEnabled(false);
    ImageView phoneImage = (ImageView) findViewById(R.id.new_phone_image);
    phoneImage.setVisibility(View.GONE);
    phoneImage.setEnabled(false);
    findViewById(R.id.txt_error_msg).setVisibility(View.GONE);
    codeButton = (TextView) findViewById(R.id.btn_get_vali_num);
    phoneText.addTextChangedListener(new ValidatePhoneWatcher(this));
  }

  @Override
  public void onClick(View view) {
    if (isFastClick()) {
      return;
    }
    switch (view.getId()) {
      case R.id.titlebar_back:
        finish();
        break;
      case R.id.titlebar_edit:
        this.confirmPhone();
        break;
      case R.id.button_get:
        this.requestCode();
        break;
    }
  }

  /**
   * Verifies only when the number is well formed and a code was sent. It skips the request once
   * the code image is enabled, so an already-verified code is not resent.
   */
  private void confirmPhone() {
    View phoneImage = this.findViewById(R.id.new_phone_image);
    if (phoneImage.isEnabled() && codeSent) {
      ImageView codeImage = (ImageView) this.findViewById(R.id.new_phone_image2);
      if (!codeImage.isEnabled()) {
        this.verifyCode();
      }
    }
  }

  /**
   * The enabled phone image stands for a valid number. Setting codeSending before the asynchronous
   * call stops a second tap from sending another request.
   */
  private void requestCode() {
    View phoneImage = this.findViewById(R.id.new_phone_image);
    if (phoneImage.isEnabled() && !codeSending) {
      codeSending = true;
      String phoneNumber = ((TextView) findViewById(R.id.new_phone_txt)).getText().toString().trim();

      RequestParams params = new RequestParams();
      params.put("mobile", phoneNumber);

      // The number sent is trimmed, while ValidatePhoneWatcher checks the untrimmed text.
      ApiClient.get("v2/guest/captcha?", params, new ValidateCaptchaCallback(this));
    }
  }

  /**
   * A reply with no code field counts as a failure, because the default 2 is non-zero and only 0
   * means verified.
   */
  void handleVerifyResponse(JSONObject response) {
    int code = response.optInt("code", 2);
    ImageView imageView = (ImageView) this.findViewById(R.id.new_phone_image2);
    imageView.setVisibility(View.VISIBLE);
    if (code == 0) {
      findViewById(R.id.txt_error_msg).setVisibility(View.GONE);

      imageView.setEnabled(true);
      Timer timer = new Timer();
      // The task receives both this activity and its Timer and runs once, 300 ms after the success
      // mark is shown.
      timer.schedule(new ResetPwdNavigationTask(this, timer), 300);
    } else {
      // A rejected code leaves the code image disabled, so confirmPhone will allow another verify.
      findViewById(R.id.txt_error_msg).setVisibility(View.VISIBLE);
      imageView.setEnabled(false);
    }
  }

  private void verifyCode() {
    String phoneNumber = ((TextView) findViewById(R.id.new_phone_txt)).getText().toString().trim();
    String verifyCode = ((TextView) findViewById(R.id.vali_num_txt)).getText().toString().trim();

    RequestParams params = new RequestParams();
    params.put("mobile", phoneNumber);
    params.put("code", verifyCode);

    ApiClient.get("v2/guest/verify?", params, verifyCallback);
  }

  /**
   * Inner class so that it can reach codeButton, codeSending and getResources of the enclosing
   * activity; ValidateCaptchaCallback creates it through activity.new.
   */
  class CodeCountDownTimer extends CountDownTimer {

    public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {
      // Clearing codeSending here is what allows the next captcha request.
      codeSending = false;
      codeButton.setText("获取验证码");
      codeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.large_validate_textsize));
      codeButton.setTextColor(getResources().getColor(R.color.tab_label_def));
    }

    @Override
    public void onTick(long millisUntilFinished) {
      codeButton.setText("等待：" + (millisUntilFinished / 1000L) + "s后重发");
    }
  }

}
