/*
 * Turns an error reported by the page into the activity result on the UI thread.
 */
package com.sytetra;

import android.app.Activity;
import android.content.Intent;

final class ErrorRunnable implements Runnable {

  private JsBridge bridge;
  private String errorCode;
  private String errorMessage;

  ErrorRunnable(JsBridge bridge, String errorCode, String errorMessage) {
    this.bridge = bridge;
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  @Override
  public final void run() {
    // Only the exact code network_error gives NETWORK_ERROR with a prefixed message, so "timed
    // out" becomes "Connection timed out". Any other code, null included, ends as
    // INVALID_ARGUMENTS.
    if ("network_error".equals(errorCode)) {
      Intent data = bridge.activity.getIntent();
      data.putExtra("result_code", "NETWORK_ERROR");
      data.putExtra("message", "Connection " + errorMessage);
      bridge.activity.setResult(Activity.RESULT_OK, data);
      bridge.activity.finish();
    } else {
      bridge.activity.finishWithInvalidArguments(errorMessage);
    }
  }
}
