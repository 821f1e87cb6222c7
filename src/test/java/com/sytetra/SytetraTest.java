/*
 * Drives the library end to end under Robolectric, with the test playing both the host app and the
 * system. Each test builds a host with or without the access id meta-data and calls open. It then
 * builds the CheckoutActivity from the intent the host started, and acts as the page through the
 * bridge or the WebView clients. returnResult must come only after checkout has finished, because
 * it feeds that activity's result code and intent back to the current host. The fields
 * hostController, started and checkout carry this state between the helpers, and each open
 * replaces them.
 */
package com.sytetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Each job of the library, run as a host app joins it: open, the page's part, the result. */
@RunWith(RobolectricTestRunner.class)
public class SytetraTest {

  /**
   * A well-formed success message carrying all three fields that PaymentResponse exposes.
   */
  private static final String PAID =
      "{\"order_id\":\"order_1\",\"payment_id\":\"pay_1\",\"payment_signature\":\"sig_1\"}";

  /**
   * Kept so that returnResult can reach the host after a recreate, which swaps in a new instance.
   */
  private ActivityController<? extends Activity> hostController;
  /**
   * The intent the host started; CheckoutActivity is built from it, and it is handed back with the
   * result.
   */
  private Intent started;
  private CheckoutActivity checkout;

  /** Gives the host app the manifest meta-data com.sytetra.access_id; null leaves it out. */
  private <T extends Activity> T host(Class<T> hostClass, String accessId) {
    // The meta-data is set after setup, so it is only in place by the time open runs, not during
    // the host's creation.
    hostController = Robolectric.buildActivity(hostClass).setup();
    Activity host = hostController.get();
    Bundle metaData = null;
    if (accessId != null) {
      metaData = new Bundle();
      metaData.putString("com.sytetra.access_id", accessId);
    }
    // Without a Bundle the application has no meta-data at all, which is how the absent access id
    // case is made.
    shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName())
        .applicationInfo.metaData = metaData;
    return hostClass.cast(host);
  }

  /** Opens checkout from the host and builds the CheckoutActivity that it started. */
  private CheckoutActivity open(Sytetra sytetra, Activity host, JSONObject options) {
    sytetra.open(host, options);
    // Runs any work open posted to the main thread before the test looks for a started activity.
    shadowOf(Looper.getMainLooper()).idle();
    IntentForResult intentForResult = shadowOf(host).getNextStartedActivityForResult();
    // Null here means open refused to start checkout; the access id tests rely on this.
    if (intentForResult == null) {
      return null;
    }
    // The host must start checkout for a result with this request code.
    assertEquals(999999, intentForResult.requestCode);
    started = intentForResult.intent;
    checkout = Robolectric.buildActivity(CheckoutActivity.class, started).setup().get();
    return checkout;
  }

  private JsBridge bridge() {
    // The page reaches the library through the JavaScript interface registered under the name
    // "Android".
    return (JsBridge) shadowOf(checkout.webView).getJavascriptInterface("Android");
  }

  /** Hands CheckoutActivity's result back to the host, as the system does. */
  private void returnResult() {
    // A result exists only once checkout has finished, so this guards against handing back an
    // empty one.
    assertTrue(checkout.isFinishing());
    shadowOf(hostController.get()).receiveResult(started, shadowOf(checkout).getResultCode(),
        shadowOf(checkout).getResultIntent());
    // Lets callbacks that the host posts while handling the result run before the test asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private HostActivity openFromHost() throws Exception {
    HostActivity host = host(HostActivity.class, "key_123");
    open(new Sytetra(), host, new JSONObject("{\"amount\":100}"));
    return host;
  }

  @Test
  public void openStartsCheckoutWithOptions() throws Exception {
    openFromHost();
    assertEquals(CheckoutActivity.class.getName(), started.getComponent().getClassName());
    JSONObject options = new JSONObject(started.getStringExtra("OPTIONS"));
    assertEquals(100, options.getInt("amount"));
    // The access id comes from the manifest meta-data, not from the caller's options; here amount
    // 100 is kept and access_id is added.
    assertEquals("key_123", options.getString("access_id"));
    assertEquals("android", options.getString("device"));
    assertEquals(BuildConfig.VERSION_CODE, options.getInt("version_code"));
    assertEquals(BuildConfig.VERSION_NAME, options.getString("version_name"));
  }

  @Test
  public void absentOrEmptyAccessIdReportsInvalidArgumentsAndStartsNothing() throws Exception {
    // Both a missing key and an empty string must be rejected the same way.
    for (String accessId : new String[] {null, ""}) {
      HostActivity host = host(HostActivity.class, accessId);
      assertNull(open(new Sytetra(), host, new JSONObject()));
      assertEquals(Sytetra.INVALID_ARGUMENTS, host.errorCode);
      assertEquals(host.getString(R.string.key_not_found), host.errorMessage);
    }
  }

  @Test
  public void checkoutLoadsPageWithScriptAndOptionsThenShowsIt() throws Exception {
    openFromHost();
    String html = shadowOf(checkout.webView).getLastLoadDataWithBaseURL().data;
    assertTrue(html.contains("src=\"" + BuildConfig.JS_URL + "\""));
    String options = started.getStringExtra("OPTIONS");
    // The options travel Base64-encoded with NO_WRAP, so the JSON sits on one line inside the
    // script; the page decodes them back to UTF-8 text.
    assertTrue(html.contains("var options = JSON.parse(decodeURIComponent(escape(window.atob('"
        + Base64.encodeToString(options.getBytes(), Base64.NO_WRAP) + "'))));"));
    // Until the page finishes loading, only the progress bar shows.
    assertEquals(View.VISIBLE, checkout.progressBar.getVisibility());
    assertEquals(View.GONE, checkout.container.getVisibility());

    // Finishing the load swaps the progress bar for the container.
    shadowOf(checkout.webView).getWebViewClient().onPageFinished(checkout.webView, "");
    assertEquals(View.GONE, checkout.progressBar.getVisibility());
    assertEquals(View.VISIBLE, checkout.container.getVisibility());
  }

  @Test
  public void checkoutIsFullScreenUnlessDisabled() throws Exception {
    int fullScreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
    openFromHost();
    // Masking the flags keeps the check to the full-screen bit alone.
    assertEquals(fullScreen, checkout.getWindow().getAttributes().flags & fullScreen);

    Sytetra sytetra = new Sytetra();
    sytetra.setFullScreenDisable(true);
    // A fresh host is used, so the second checkout starts from a new host instance.
    open(sytetra, host(HostActivity.class, "key_123"), new JSONObject());
    assertEquals(0, checkout.getWindow().getAttributes().flags & fullScreen);
  }

  @Test
  public void pageSuccessReachesHost() throws Exception {
    HostActivity host = openFromHost();
    bridge().postMessage(PAID);
    returnResult();
    assertEquals("order_1", host.paymentResponse.getOrderID());
    assertEquals("pay_1", host.paymentResponse.getPaymentID());
    assertEquals("sig_1", host.paymentResponse.getPaymentSignature());
  }

  @Test
  public void resultNotJsonOrLackingFieldIsNetworkError() throws Exception {
    // Each pair holds a page message and a word that the parser's error message must contain: the
    // type name for text that is not JSON, and the missing key when payment_signature is absent.
    String[][] messagesAndParserWords = {
        {"not json", "JSONObject"},
        {"{\"order_id\":\"o\",\"payment_id\":\"p\"}", "payment_signature"}};
    for (String[] messageAndParserWord : messagesAndParserWords) {
      HostActivity host = openFromHost();
      bridge().postMessage(messageAndParserWord[0]);
      returnResult();
      assertNull(host.paymentResponse);
      assertEquals(Sytetra.NETWORK_ERROR, host.errorCode);
      // Parse failures are reported as NETWORK_ERROR, carrying the parser's own message.
      assertTrue(host.errorMessage, host.errorMessage.contains(messageAndParserWord[1]));
    }
  }

  @Test
  public void pageErrorIsNetworkErrorOnlyForNetworkCode() throws Exception {
    HostActivity host = openFromHost();
    // Only the code network_error maps to NETWORK_ERROR, and its description gets the "Connection
    // " prefix.
    bridge().error("network_error", "timed out");
    returnResult();
    assertEquals(Sytetra.NETWORK_ERROR, host.errorCode);
    assertEquals("Connection timed out", host.errorMessage);

    host = openFromHost();
    // Any other code is reported as INVALID_ARGUMENTS, with the page's description passed through
    // unchanged.
    bridge().error("bad_options", "amount missing");
    returnResult();
    assertEquals(Sytetra.INVALID_ARGUMENTS, host.errorCode);
    assertEquals("amount missing", host.errorMessage);
  }

  @Test
  public void pageCloseCancelsPayment() throws Exception {
    HostActivity host = openFromHost();
    bridge().close();
    returnResult();
    assertEquals(Sytetra.PAYMENT_CANCELED, host.errorCode);
    assertEquals(host.getString(R.string.payment_cancel_response_msg), host.errorMessage);
  }

  @Test
  public void backWithPopupAsksAndClosesPopupThenBackOnMainPageCancels() throws Exception {
    HostActivity host = openFromHost();
    // The transport, wrapped in resultMsg, is how onCreateWindow hands the new popup WebView back.
    WebView.WebViewTransport transport = checkout.webView.new WebViewTransport();
    Message resultMsg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
    shadowOf(checkout.webView).getWebChromeClient()
        .onCreateWindow(checkout.webView, false, true, resultMsg);
    WebView popup = transport.getWebView();
    // The popup sits above the main page as the container's second child, and the main page is
    // hidden.
    assertEquals(popup, checkout.container.getChildAt(1));
    assertEquals(View.INVISIBLE, checkout.webView.getVisibility());

    // With a popup open, back asks for confirmation instead of finishing.
    checkout.onBackPressed();
    assertFalse(checkout.isFinishing());
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertEquals(checkout.getString(R.string.cancel_message),
        shadowOf(dialog).getMessage().toString());
    assertEquals(checkout.getString(R.string.do_not_cancel_btn_text),
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    // The negative button is the one that does cancel; it closes the popup from inside the page.
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("javascript:window.close();", shadowOf(popup).getLastLoadedUrl());

    // The popup's own close callback removes it and shows the main page again.
    shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
    assertEquals(1, checkout.container.getChildCount());
    assertEquals(View.VISIBLE, checkout.webView.getVisibility());

    // With no popup left, back finishes checkout as a cancel.
    checkout.onBackPressed();
    returnResult();
    assertEquals(Sytetra.PAYMENT_CANCELED, host.errorCode);
  }

  @Test
  public void hostWithoutPaymentCallbackGetsToast() throws Exception {
    Activity host = host(Activity.class, "key_123");
    // A plain Activity does not implement PaymentCallback, so results arrive as a toast.
    open(new Sytetra(), host, new JSONObject());
    bridge().postMessage(PAID);
    returnResult();
    assertEquals(host.getString(R.string.onPaymentCallback_not_implemented),
        ShadowToast.getTextOfLatestToast());

    // Cleared so the toast checked next can only come from this second open.
    ShadowToast.reset();
    // A host without PaymentCallback gets the toast even for a missing access id, and nothing is
    // started.
    assertNull(open(new Sytetra(), host(Activity.class, null), new JSONObject()));
    assertEquals(host.getString(R.string.onPaymentCallback_not_implemented),
        ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void recreatedHostKeepsItsCheckout() throws Exception {
    openFromHost();
    // Recreating the host must not start a second checkout, yet the result still reaches the new
    // instance.
    hostController.recreate();
    shadowOf(Looper.getMainLooper()).idle();
    HostActivity host = (HostActivity) hostController.get();
    assertNull(shadowOf(host).getNextStartedActivityForResult());

    bridge().close();
    returnResult();
    assertEquals(Sytetra.PAYMENT_CANCELED, host.errorCode);
  }

  @Test
  public void handleCheckoutActivityGivesSameResults() throws Exception {
    HostActivity host = openFromHost();
    bridge().postMessage(PAID);
    // Passes the result intent straight to the static handler, bypassing receiveResult, and must
    // give the same outcome.
    Sytetra.handleCheckoutActivity(shadowOf(checkout).getResultIntent(), host);
    assertEquals("pay_1", host.paymentResponse.getPaymentID());

    openFromHost();
    bridge().error("network_error", "lost");
    // openFromHost made a new host, but the result is applied to whichever host is passed in, so
    // the first host receives it.
    Sytetra.handleCheckoutActivity(shadowOf(checkout).getResultIntent(), host);
    assertEquals(Sytetra.NETWORK_ERROR, host.errorCode);
    assertEquals("Connection lost", host.errorMessage);
  }
}
