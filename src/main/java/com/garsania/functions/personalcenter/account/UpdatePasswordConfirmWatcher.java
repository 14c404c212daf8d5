/*
 * Shows the repeat-password clear icon while the repeat field holds any non-whitespace text, and
 * hides it otherwise.
 */
package com.garsania.functions.personalcenter.account;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class UpdatePasswordConfirmWatcher implements TextWatcher {
  final UpdatePasswordActivity activity;

  UpdatePasswordConfirmWatcher(UpdatePasswordActivity activity) {
    this.activity = activity;
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

  @Override
  public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    // Text made only of spaces counts as empty after trim; INVISIBLE keeps the icon's layout space
    // while it is hidden.
    activity.clearRepeatImage.setVisibility(charSequence.toString().trim().length() > 0 ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public void afterTextChanged(Editable editable) {}
}
