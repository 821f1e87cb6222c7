/*
 * Handles the dialog's cancel button by running window.close() in the popup, which WebView reports
 * to CloseChromeClient.onCloseWindow to restore the main page.
 */
package com.sytetra;

import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener {

  private CheckoutActivity activity;

  CloseDialogListener(CheckoutActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.popupWebView.loadUrl("javascript:window.close();");
  }
}
