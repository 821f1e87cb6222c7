/*
 * Reveals the checkout once loading ends by removing the progress bar and showing container; the
 * start hook only forwards to the default with no favicon.
 */
package com.sytetra;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class CheckoutWebViewClient extends WebViewClient {

  private CheckoutActivity activity;

  CheckoutWebViewClient(CheckoutActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onPageFinished(WebView view, String url) {

    activity.progressBar.setVisibility(View.GONE);
    activity.container.setVisibility(View.VISIBLE);
    super.onPageFinished(view, url);
  }

  @Override
  public final void onPageStarted(WebView view, String url, Bitmap favicon) {

    super.onPageStarted(view, url, null);
  }
}
