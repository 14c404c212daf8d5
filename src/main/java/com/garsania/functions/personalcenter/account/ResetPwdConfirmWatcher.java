/*
 * Copies the confirm-password field into ResetPwdActivity.confirmPwd on every edit and asks the
 * activity to recompute validity.
 */
package com.garsania.functions.personalcenter.account;

import android.text.Editable;
import android.text.TextWatcher;

class ResetPwdConfirmWatcher implements TextWatcher {
  final ResetPwdActivity activity;

  ResetPwdConfirmWatcher(ResetPwdActivity activity) {
    this.activity = activity;
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

  @Override
  public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    // Stored untrimmed, while newPwd is trimmed, so the two values can differ by surrounding
    // spaces alone.
    activity.confirmPwd = charSequence.toString();
    activity.updateValidity();
  }

  @Override
  public void afterTextChanged(Editable editable) {}
}
