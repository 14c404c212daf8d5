/*
 * Hides the soft keyboard on any touch of the update-password screen. Returning false leaves the
 * event unconsumed so normal handling continues.
 */
package com.garsania.functions.personalcenter.account;

import android.view.MotionEvent;
import android.view.View;

class UpdatePasswordTouchListener implements View.OnTouchListener {
  final UpdatePasswordActivity activity;

  UpdatePasswordTouchListener(UpdatePasswordActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    activity.hideKeyboard(view);
    return false;
  }
}
