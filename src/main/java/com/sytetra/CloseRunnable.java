/*
 * Runs on the UI thread for JsBridge.close and ends checkout as PAYMENT_CANCELED.
 */
package com.sytetra;

final class CloseRunnable implements Runnable {

  private JsBridge bridge;

  CloseRunnable(JsBridge bridge) {
    this.bridge = bridge;
  }

  @Override
  public final void run() {
    bridge.activity.cancelPayment();
  }
}
