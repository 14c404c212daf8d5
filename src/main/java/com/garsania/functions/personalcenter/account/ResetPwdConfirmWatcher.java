package com.garsania.functions.personalcenter.account;

import android.text.Editable;
import android.text.TextWatcher;

class ResetPwdConfirmWatcher implements TextWatcher {
  final ResetPwdActivity activity;

  ResetPwdConfirmWatcher(ResetPwdActivity activity) {
    this.activity = activity;
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

  @Override
  public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    activity.confirmPwd = charSequence.toString();
    activity.updateValidity();
  }

  @Override
  public void afterTextChanged(Editable editable) {}
}
