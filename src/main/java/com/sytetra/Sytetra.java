package com.sytetra;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * <p>The entry point of the Checkout UI module.</p>
 */

public class Sytetra extends Fragment {

  /**
   * Codes passed to onPaymentError. 0 means the result_code string was not recognised.
   */
  public static final int INVALID_ARGUMENTS = 1;
  public static final int PAYMENT_CANCELED = 2;
  public static final int NETWORK_ERROR = 3;
  private JSONObject options;
  private boolean fullScreenDisabled;

  /**
   * Maps the result_code strings set by CheckoutActivity and its runnables to the constants above.
   * Null or unknown strings give 0.
   */
  private static int resultCodeFromString(String resultCode) {
    return "PAYMENT_CANCELED".equals(resultCode) ? PAYMENT_CANCELED : "NETWORK_ERROR"
        .equals(resultCode) ? NETWORK_ERROR : "INVALID_ARGUMENTS".equals(resultCode) ?
        INVALID_ARGUMENTS : 0;
  }

  /**
   * Reads manifest meta-data "com.sytetra.access_id". If it is absent or empty, this throws with
   * the key_not_found message, which is then reported as INVALID_ARGUMENTS.
   */
  private String getAccessId(Context context)
      throws PackageManager.NameNotFoundException, Exception {

    PackageManager packageManager = context.getPackageManager();
    ApplicationInfo applicationInfo =
        packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    if (applicationInfo.metaData == null || (applicationInfo.metaData
        .getString("com.sytetra.access_id") == null || applicationInfo.metaData
        .getString("com.sytetra.access_id").isEmpty())) {
      throw new Exception(context.getString(R.string.key_not_found));
    }
    return applicationInfo.metaData.getString("com.sytetra.access_id");
  }

  /**
   * A host that does not implement PaymentCallback only sees a toast; the result is lost.
   */
  private void notifyError(String resultCode, String message) {

    if (getActivity() instanceof PaymentCallback) {
      PaymentCallback callback = (PaymentCallback) getActivity();
      callback.onPaymentError(resultCodeFromString(resultCode), message);
    } else {
      Toast.makeText(getActivity(), getString(R.string.onPaymentCallback_not_implemented),
          Toast.LENGTH_LONG).show();
    }
  }

  /**
   * For hosts that forward their own onActivityResult. data must be non-null, and any result_code
   * other than "success" is reported as an error.
   */
  public static void handleCheckoutActivity(Intent data, PaymentCallback callback) {
    if ("success".equals(data.getStringExtra("result_code"))) {
      PaymentResponse paymentResponse = new PaymentResponse(data.getStringExtra("order_id"),
          data.getStringExtra("payment_id"), data.getStringExtra("payment_signature"));
      callback.onPaymentSuccess(paymentResponse);
    } else {
      callback.onPaymentError(resultCodeFromString(data.getStringExtra("result_code")),
          data.getStringExtra("message"));
    }
  }

  /**
   * Loads the Checkout JS file in a throwaway WebView ahead of opening the checkout screen.
   *
   * @param context the context used to create the WebView
   */
  public static void preload(Context context) {

    WebView webView = new WebView(context);
    webView.loadUrl(BuildConfig.JS_URL);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);
    // 999999 must match the request code used in onCreate. Other result codes leave this fragment
    // attached.
    if (requestCode == 999999 && resultCode == Activity.RESULT_OK) {
      if ("success".equals(data.getStringExtra("result_code"))) {
        PaymentResponse paymentResponse = new PaymentResponse(data.getStringExtra("order_id"),
            data.getStringExtra("payment_id"), data.getStringExtra("payment_signature"));
        if (getActivity() instanceof PaymentCallback) {
          PaymentCallback callback = (PaymentCallback) getActivity();
          callback.onPaymentSuccess(paymentResponse);
        } else {
          Toast.makeText(getActivity(), getString(R.string.onPaymentCallback_not_implemented),
              Toast.LENGTH_LONG).show();
        }
      } else {
        notifyError(data.getStringExtra("result_code"), data.getStringExtra("message"));
      }
      getActivity().getFragmentManager().beginTransaction().remove(this).commit();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // After recreation, the saved "RESTART" marker prevents a second checkout launch. options is
    // not saved, so it is only read on the first create.
    if (savedInstanceState == null || !"RESTART".equals(
        savedInstanceState.getString("STATE"))) {
      try {
        String accessId = getAccessId(getActivity());
        // These keys are added to the caller's own JSONObject, because open keeps a reference to
        // it, not a copy.
        options.put("access_id", accessId);
        options.put("device", "android");
        options.put("version_code", BuildConfig.VERSION_CODE);
        options.put("version_name", BuildConfig.VERSION_NAME);
      } catch (Exception e) {
        notifyError("INVALID_ARGUMENTS", e.getMessage());
        getActivity().getFragmentManager().beginTransaction().remove(this).commit();
        return;
      }
      Intent intent = new Intent(getActivity(), CheckoutActivity.class);
      intent.putExtra("OPTIONS", options.toString());
      intent.putExtra("DISABLE_FULL_SCREEN", fullScreenDisabled);
      startActivityForResult(intent, 999999);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);
    // Read back in onCreate to tell a recreation from a fresh open.
    state.putString("STATE", "RESTART");
  }


  /**
   * <p>
   * To display the checkout screen:
   * <ol>
   * <li>Create a Sytetra instance from within an <b>Activity</b>.</li>
   * <li>Call the instance's <code>open()</code> method, passing the required parameters to
   * authenticate the Payment.</li>
   * </ol>
   * </p>
   *
   * @param activity the activity object from which the instance was created
   * @param options required preferences to overide the defaults in the CheckoutUI
   */
  public void open(Activity activity, JSONObject options) {
    // Adds a headless fragment; its onCreate launches CheckoutActivity. The commit runs
    // asynchronously.
    this.options = options;
    activity.getFragmentManager().beginTransaction().add(this, null).commit();
  }

  /**
   * <p>Disables Checkout from expanding to the entire screen. If checkout is used on the entire
   * width of the screen and has a background similar to that of the parent activity, the
   * checkout's container might not be visibile. In this case you can disable checkout's
   * fullscreen feature. Should be called before checkout is opened.</p>
   *
   * @param fullScreenDisabled true to keep checkout from going full screen
   */
  public void setFullScreenDisable(boolean fullScreenDisabled) {
    // Only takes effect if called before open, since onCreate reads it.
    this.fullScreenDisabled = fullScreenDisabled;
  }
}
