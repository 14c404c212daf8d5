/*
 * Screen for changing the logged-in user's password. It collects the old, new and repeated
 * passwords, checks them locally and posts them together with the stored access token. Three
 * watchers show each field's clear icon only while that field has text. A touch listener on the
 * decor view, and every click, hide the keyboard. UpdatePasswordCallback drives the loading dialog
 * and closes the screen on success.
 */
package com.garsania.functions.personalcenter.account;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;
import com.garsania.widgets.ToastUtil;

public class UpdatePasswordActivity extends BaseActivity {
  private InputMethodManager inputMethodManager;
  private TextView oldPasswordText;
  private TextView newPasswordText;
  private TextView repeatPasswordText;
  private TextView errorText;
  ImageView clearOldImage;
  ImageView clearNewImage;
  ImageView clearRepeatImage;
  /**
   * A single response handler is reused for every submit; it shows and hides this activity's
   * loading dialog and finishes the activity on success.
   */
  com.loopj.android.http.JsonHttpResponseHandler updateCallback = new UpdatePasswordCallback(this);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_personalcenter_account_updatepassword);
    initViews(savedInstanceState);
    // Sets up the dialog that UpdatePasswordCallback opens and closes through showLoading and
    // hideLoading.
    initLoadingDialog(this);
    // hideKeyboard dereferences this field, so it must be assigned before any click or touch is
    // handled. Listeners registered above can only fire after onCreate returns.
    inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    this.getWindow().getDecorView().setOnTouchListener(new UpdatePasswordTouchListener(this));
  }

  /**
   * Hides the soft keyboard for the window that holds view, and skips the call when the input
   * method manager reports no active input. HIDE_NOT_ALWAYS leaves open a keyboard that was shown
   * explicitly.
   */
  void hideKeyboard(View view) {
    if (inputMethodManager.isActive()) {
      inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  /**
   * Binds the back button, the submit button and the three clear icons to this activity's onClick.
   * It also attaches one watcher per password field to toggle that field's clear icon.
   */
  protected void initViews(Bundle savedInstanceState) {
    findViewById(R.id.titlebar_back).setOnClickListener(this);
    findViewById(R.id.button_update).setOnClickListener(this);
    ((TextView) findViewById(R.id.titlebar_title)).setText("修改密码");
    oldPasswordText = (TextView) findViewById(R.id.txt_old_password);
    newPasswordText = (TextView) findViewById(R.id.txt_new_password_1);
    repeatPasswordText = (TextView) findViewById(R.id.txt_new_password_2);
    errorText = (TextView) findViewById(R.id.txt_error_msg);
    clearOldImage = (ImageView) findViewById(R.id.img_clear_old_password);
    clearOldImage.setOnClickListener(this);
    clearNewImage = (ImageView) findViewById(R.id.img_clear_new_password_1);
    clearNewImage.setOnClickListener(this);
    clearRepeatImage = (ImageView) findViewById(R.id.img_clear_new_password_2);
    clearRepeatImage.setOnClickListener(this);
    oldPasswordText.addTextChangedListener(new UpdatePasswordOldWatcher(this));
    newPasswordText.addTextChangedListener(new UpdatePasswordNewWatcher(this));
    repeatPasswordText.addTextChangedListener(new UpdatePasswordConfirmWatcher(this));
  }

  @Override
  public void onClick(View view) {
    // The keyboard is hidden before the fast-click check, so even a click that is ignored
    // dismisses it.
    this.hideKeyboard(view);
    if (isFastClick()) {
      return;
    }
    switch (view.getId()) {
      case R.id.titlebar_back:
        finish();
        break;
      case R.id.button_update:
        this.submitPassword();
        break;
      // Clearing goes through setText, so the matching watcher also fires and hides the field's
      // clear icon.
      case R.id.img_clear_old_password:
        oldPasswordText.setText("");
        break;
      case R.id.img_clear_new_password_1:
        newPasswordText.setText("");
        break;
      case R.id.img_clear_new_password_2:
        repeatPasswordText.setText("");
        break;
    }
  }

  /**
   * Validates in order and stops at the first failure with a hint: the old password must be
   * present and at least 6 characters, then the same holds for the new password, and then the
   * repeat must equal the new one. Each value is trimmed first, so "  abc12 " counts as 5
   * characters and is rejected.
   */
  private void submitPassword() {
    String password = oldPasswordText.getText().toString().trim();
    if (password.length() == 0) {
      ToastUtil.showHint(this, "请输入旧密码");
      return;
    }
    if (password.length() < 6) {
      ToastUtil.showHint(this, "旧密码长度不够6位");
      return;
    }
    String newPassword = newPasswordText.getText().toString().trim();
    if (newPassword.length() == 0) {
      ToastUtil.showHint(this, "请输入新密码");
      return;
    }
    if (newPassword.length() < 6) {
      ToastUtil.showHint(this, "新密码长度不够6位");
      return;
    }
    String repeatPassword = repeatPasswordText.getText().toString().trim();
    // Only equality is checked for the repeat, because its length follows from matching the
    // already-checked new password.
    if (!newPassword.equals(repeatPassword)) {
      ToastUtil.showHint(this, "新密码不一致");
      return;
    }

    // The repeat is sent even though it was compared locally, and the access token travels as a
    // form field.
    RequestParams params = new RequestParams();
    params.put("password", password);
    params.put("newpassword", newPassword);
    params.put("repeatpassword", repeatPassword);
    params.put("access-token", UserInfo.tokenInfo.getAccessToken());

    // The post is asynchronous; its outcome arrives through updateCallback, and this method
    // returns straight away.
    ApiClient.post("v1/user/password", params, updateCallback);
  }
}
