package com.sytetra;

/**
 * <p>
 * Object with the payment response details returned by Checkout.This class has simple getters to
 * access the response elements.
 * </p>
 */
public class PaymentResponse {

  /**
   * Fields may be null when built by handleCheckoutActivity from an intent that lacks these
   * extras.
   */
  private String orderId;
  private String paymentId;
  private String paymentSignature;

  public PaymentResponse(String orderId, String paymentId, String paymentSignature) {
    this.orderId = orderId;
    this.paymentId = paymentId;
    this.paymentSignature = paymentSignature;
  }

  /**
   * The ID of the order that was paid.
   */
  public String getOrderID() {
    return orderId;
  }

  /**
   * The ID of the payment that succeeded.
   */
  public String getPaymentID() {
    return paymentId;
  }

  /**
   * The payment signature (a verifier) returned by Checkout.
   */
  public String getPaymentSignature() {
    return paymentSignature;
  }

  @Override
  public String toString() {
    // The output includes the payment signature.
    return "PaymentID: " + this.getPaymentID() + " OrderID: " + this.getOrderID() +
        " Payment Signature: " + this.getPaymentSignature();
  }
}
