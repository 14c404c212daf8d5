/*
 * Hides the soft keyboard on any touch. Returning false leaves the event unconsumed, so normal
 * touch handling still runs.
 */
package com.garsania.functions.personalcenter.account;

import android.view.MotionEvent;
import android.view.View;

class LoginTouchListener implements View.OnTouchListener{
  final LoginActivity activity;

  LoginTouchListener(LoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    activity.hideKeyboard(view);
    return false;
  }
}
