/*
 * Stands in for a host app in the tests: it records the last success response, or error code and
 * message, delivered through PaymentCallback so that tests can assert on them.
 */
package com.sytetra;

import android.app.Activity;

/**
 * The example host app: an Activity that opens checkout with
 * <code>new Sytetra().open(this, options)</code> and keeps what its PaymentCallback receives.
 */
public class HostActivity extends Activity implements PaymentCallback {

  PaymentResponse paymentResponse;
  int errorCode;
  String errorMessage;

  @Override
  public void onPaymentSuccess(PaymentResponse paymentResponse) {
    this.paymentResponse = paymentResponse;
  }

  @Override
  public void onPaymentError(int errorCode, String errorMessage) {
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }
}
