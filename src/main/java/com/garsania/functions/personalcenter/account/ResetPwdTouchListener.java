/*
 * Hides the soft keyboard on any touch of the reset-password screen. Returning false leaves the
 * event unconsumed for normal handling.
 */
package com.garsania.functions.personalcenter.account;

import android.view.MotionEvent;
import android.view.View;

class ResetPwdTouchListener implements View.OnTouchListener {
  final ResetPwdActivity activity;

  ResetPwdTouchListener(ResetPwdActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    activity.hideKeyboard(view);
    return false;
  }
}
