/*
 * Copies each page-load progress value the WebView reports onto the activity's progress bar, then
 * passes the call on to the base WebChromeClient.
 */
package net.garrario.android.nihongo;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class BrowserChromeClient extends WebChromeClient {
  private final BrowserActivity activity;

  public BrowserChromeClient(BrowserActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    activity.getProgressBar().setProgress(newProgress);
    super.onProgressChanged(view, newProgress);
  }
}
