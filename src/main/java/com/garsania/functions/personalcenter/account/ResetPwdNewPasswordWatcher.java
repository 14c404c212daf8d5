/*
 * Copies the trimmed new-password field into ResetPwdActivity.newPwd on every edit and asks the
 * activity to recompute validity.
 */
package com.garsania.functions.personalcenter.account;

import android.text.Editable;
import android.text.TextWatcher;

class ResetPwdNewPasswordWatcher implements TextWatcher {
  final ResetPwdActivity activity;

  ResetPwdNewPasswordWatcher(ResetPwdActivity activity) {
    this.activity = activity;
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

  @Override
  public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    // The value is trimmed here, but confirmPwd is not, so surrounding spaces are dropped only
    // from this side.
    activity.newPwd = charSequence.toString().trim();
    activity.updateValidity();
  }

  @Override
  public void afterTextChanged(Editable editable) {}
}
