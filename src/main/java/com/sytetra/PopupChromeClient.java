/*
 * Opens each window.open request from the page in a new full-size WebView stacked in container
 * over the main view.
 */
package com.sytetra;

import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class PopupChromeClient extends WebChromeClient {

  private CheckoutActivity activity;

  PopupChromeClient(CheckoutActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {

    // Hidden rather than removed; onBackPressed relies on this to know a popup is showing.
    activity.webView.setVisibility(View.INVISIBLE);
    // Each call replaces the field, so only the latest popup can be closed.
    activity.popupWebView = new WebView(activity);
    activity.popupWebView.setLayoutParams(
        new WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT));
    activity.popupWebView.getSettings().setJavaScriptEnabled(true);
    // The popup gets JavaScript and close handling but not the Android bridge.
    activity.popupWebView.setWebChromeClient(new CloseChromeClient(activity));
    activity.container.addView(activity.popupWebView);
    // Giving the new view to the transport and sending the message makes WebView load the
    // requested page into it.
    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
    transport.setWebView(activity.popupWebView);
    resultMsg.sendToTarget();
    return true;
  }
}
