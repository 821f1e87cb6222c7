/*
 * Hosts the checkout page in a WebView and turns its outcome into an activity result. onCreate
 * builds the page from the sytetra.html asset and the OPTIONS extra, then loads it. The page
 * reports back through the bridge named Android, while the chrome clients swap a popup WebView in
 * and out of container. Each exit writes result_code and its details into the launching intent
 * itself and returns it with RESULT_OK, so the caller must branch on result_code.
 */
package com.sytetra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class CheckoutActivity extends Activity {

  /**
   * Parent that popup WebViews are added to and removed from; made visible once the page finishes
   * loading.
   */
  RelativeLayout container;
  ProgressBar progressBar;
  WebView popupWebView;
  WebView webView;

  /**
   * Both substitutions replace every occurrence of their search text; for example options {"a":1}
   * is embedded as atob('eyJhIjoxfQ==').
   */
  private String buildHtml(Context context, String jsUrl, String options)
      throws IOException {

    String html;
    try (InputStream inputStream = context.getAssets().open("sytetra.html")) {
      html = readAll(new BufferedReader(new InputStreamReader(inputStream)));
    }

    html = html.replace("checkout.js", jsUrl);
    // The options JSON is Base64-encoded with NO_WRAP so that quotes or newlines in it cannot
    // break the single-quoted JS literal. The page decodes it again with atob, reads the bytes as
    // UTF-8 with escape and decodeURIComponent, and then calls JSON.parse.
    html = html.replace("var options;", "var options = JSON.parse(decodeURIComponent(escape(" +
        "window.atob('" + Base64.encodeToString(options.getBytes(), Base64.NO_WRAP) + "'))));");
    return html;
  }

  /**
   * Lines are appended without separators, so the returned text has no line breaks.
   */
  private static String readAll(BufferedReader bufferedReader)
      throws IOException {

    StringBuilder stringBuilder = new StringBuilder();
    String line;
    while ((line = bufferedReader.readLine()) != null) {
      stringBuilder.append(line);
    }
    return stringBuilder.toString();
  }

  final void cancelPayment() {

    Intent data = getIntent();
    data.putExtra("result_code", "PAYMENT_CANCELED");
    data.putExtra("message", getString(R.string.payment_cancel_response_msg));
    setResult(RESULT_OK, data);
    finish();
  }

  final void finishWithInvalidArguments(String message) {

    Intent data = getIntent();
    data.putExtra("result_code", "INVALID_ARGUMENTS");
    data.putExtra("message", message);
    setResult(RESULT_OK, data);
    finish();
  }

  @Override
  public final void onBackPressed() {

    // PopupChromeClient hides webView while a popup is open, so this check tells the two states
    // apart. Back on the main page cancels at once, while back in a popup only asks; its cancel
    // button closes the popup through CloseDialogListener, and the other button just dismisses the
    // dialog.
    if (webView.getVisibility() == View.VISIBLE) {
      cancelPayment();
    } else if (popupWebView.getVisibility() == View.VISIBLE) {
      new AlertDialog.Builder(this).setMessage(
          getString(R.string.cancel_message))
          .setNegativeButton(getString(R.string.cancel_btn_text),
              new CloseDialogListener(this))
          .setPositiveButton(getString(R.string.do_not_cancel_btn_text), null).show();
    }
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    if (getIntent().getBooleanExtra("DISABLE_FULL_SCREEN", false)) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    setContentView(R.layout.activity_checkout);

    progressBar = findViewById(R.id.progressBar);
    container = findViewById(R.id.relative);
    webView = findViewById(R.id.webview1);
    progressBar.getIndeterminateDrawable()
        .setColorFilter(Color.parseColor("#999999"), PorterDuff.Mode.SRC_ATOP);

    // Multiple-window support plus automatic window opening route window.open from the page to
    // PopupChromeClient.onCreateWindow. The bridge is registered before loading so the page can
    // call Android.close, error and postMessage.
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebChromeClient(new PopupChromeClient(this));
    webView.setWebViewClient(new CheckoutWebViewClient(this));
    webView.getSettings().setSupportMultipleWindows(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.addJavascriptInterface(new JsBridge(this), "Android");
    String options = getIntent().getStringExtra("OPTIONS");
    String html;
    try {
      html = buildHtml(getApplicationContext(), BuildConfig.JS_URL, options);
    } catch (IOException e) {
      // A missing or unreadable asset ends checkout as INVALID_ARGUMENTS, and the return skips
      // loading.
      finishWithInvalidArguments(e.getMessage());
      return;
    }

    webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
  }
}
