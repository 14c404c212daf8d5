package com.garsania.functions.personalcenter.account;

import android.text.Editable;
import android.text.TextWatcher;

class ResetPwdNewPasswordWatcher implements TextWatcher {
  final ResetPwdActivity activity;

  ResetPwdNewPasswordWatcher(ResetPwdActivity activity) {
    this.activity = activity;
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

  @Override
  public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    activity.newPwd = charSequence.toString().trim();
    activity.updateValidity();
  }

  @Override
  public void afterTextChanged(Editable editable) {}
}
