/*
 * Installed on popup WebViews only; when the popup closes its window, the main view is shown again
 * and the popup is detached from container, then destroyed.
 */
package com.sytetra;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class CloseChromeClient extends WebChromeClient {

  private CheckoutActivity activity;

  CloseChromeClient(CheckoutActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onCloseWindow(WebView window) {
    super.onCloseWindow(window);
    activity.webView.setVisibility(View.VISIBLE);
    activity.container.removeView(activity.popupWebView);
    activity.popupWebView.clearHistory();
    activity.popupWebView.destroy();
  }
}
