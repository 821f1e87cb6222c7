/*
 * Exposed to the page as Android. Each method passes its arguments to a Runnable posted with
 * runOnUiThread, because interface calls arrive off the main thread while setResult and finish act
 * on the activity.
 */
package com.sytetra;

import android.webkit.JavascriptInterface;

final class JsBridge {

  final CheckoutActivity activity;

  JsBridge(CheckoutActivity activity) {
    this.activity = activity;
  }

  @JavascriptInterface
  public final void close() {
    activity.runOnUiThread(new CloseRunnable(this));
  }

  @JavascriptInterface
  public final void error(String errorCode, String errorMessage) {
    activity.runOnUiThread(new ErrorRunnable(this, errorCode, errorMessage));
  }

  @JavascriptInterface
  public final void postMessage(String message) {
    activity.runOnUiThread(new SuccessRunnable(this, message));
  }
}
