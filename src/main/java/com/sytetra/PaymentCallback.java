package com.sytetra;

/**
 * <p>PaymentCallback is the Interface to be implemented by the host activity of the checkoutUI.
 * If it is not implemented, the results of the checkout won't be sent to the host activity.</p>
 */

public interface PaymentCallback {


  /**
   * If the payment is successful, the callback method can be used to collect the results and
   * proceed with any further actions.
   *
   * @param paymentResponse An object of type PaymentResponse which contains the results of a
   * successful payment.
   */

  public void onPaymentSuccess(PaymentResponse paymentResponse);


  /**
   * If an error occurs during any part of the payment process, this method will be called
   * with the error code and message.
   *
   * @param errorCode - the ID for the type of error. One of:
   * <ul>
   * <li><b>INVALID_ARGUMENTS</b> - If invalid options are passed to the checkoutUI</li>
   * <li><b>PAYMENT_CANCELED</b> - If the user cancels the payment</li>
   * <li><b>NETWORK_ERROR</b> - If there is an error in connecting to the server or the payment
   * result cannot be read.</li>
   * </ul>
   *
   * @param errorMessage - the message corresponding to the error.
   */

  public void onPaymentError(int errorCode, String errorMessage);
}
