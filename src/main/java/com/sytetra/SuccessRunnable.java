/*
 * Converts the message from JsBridge.postMessage into the activity result on the UI thread.
 */
package com.sytetra;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

final class SuccessRunnable implements Runnable {

  private JsBridge bridge;
  private String json;

  SuccessRunnable(JsBridge bridge, String json) {
    this.bridge = bridge;
    this.json = json;
  }

  @Override
  public final void run() {
    try {
      // All three fields are required: a malformed string or any missing key throws JSONException,
      // which is reported as NETWORK_ERROR with the parser's message.
      JSONObject result = new JSONObject(json);
      String orderId = result.getString("order_id");
      String paymentId = result.getString("payment_id");
      String paymentSignature = result.getString("payment_signature");
      // For example {"order_id":"o1","payment_id":"p1","payment_signature":"s1"} yields
      // result_code success with those three extras, which the caller reads back into a
      // PaymentResponse.
      Intent data = bridge.activity.getIntent();
      data.putExtra("result_code", "success");
      data.putExtra("order_id", orderId);
      data.putExtra("payment_id", paymentId);
      data.putExtra("payment_signature", paymentSignature);
      bridge.activity.setResult(Activity.RESULT_OK, data);
      bridge.activity.finish();
    } catch (JSONException e) {
      Intent data = bridge.activity.getIntent();
      data.putExtra("result_code", "NETWORK_ERROR");
      data.putExtra("message", e.getMessage());
      bridge.activity.setResult(Activity.RESULT_OK, data);
      bridge.activity.finish();
    }
  }
}
