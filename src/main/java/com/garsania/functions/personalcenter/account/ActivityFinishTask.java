/*
 * Timer task that, when it fires, finishes the activity held by the given reset-password callback.
 */
package com.garsania.functions.personalcenter.account;

import java.util.TimerTask;

class ActivityFinishTask extends TimerTask {
  final ResetPwdCallback callback;

  ActivityFinishTask(ResetPwdCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.activity.finish();
  }
}
