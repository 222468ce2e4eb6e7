/*
 * Stand-in for the App-C Cloud SDK's match apps (an ad service that can't be had here): a match
 * app is an icon, a caption and the store link that its click opens.
 */
package net.app_c.cloud.sdk;

import android.graphics.Bitmap;

import java.util.List;

public class AppCMatchApp {
  public interface OnAppCMatchAppsListener {
    void onMatchAppsCreateLayout(List<MatchApp> matchApps);
  }

  public static class MatchApp {
    private final Bitmap icon;
    private final String caption;
    final String storeLink;

    public MatchApp(Bitmap icon, String caption, String storeLink) {
      this.icon = icon;
      this.caption = caption;
      this.storeLink = storeLink;
    }

    public Bitmap getIcon() {
      return icon;
    }

    public String getCaption() {
      return caption;
    }
  }
}
