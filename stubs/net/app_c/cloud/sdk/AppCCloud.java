/*
 * Stand-in for the App-C Cloud SDK (an ad service that can't be had here). There is no ad server:
 * the match apps are the ones given to setMatchApps, none until then.
 */
package net.app_c.cloud.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AppCCloud {
  private static List<AppCMatchApp.MatchApp> serverMatchApps = new ArrayList<>();

  public final AdManager Ad;
  private final Activity activity;

  public AppCCloud(Activity activity) {
    this.activity = activity;
    Ad = new AdManager();
  }

  /** Stands in for the ad server's answer: the match apps that every SDK instance gets. */
  public static void setMatchApps(List<AppCMatchApp.MatchApp> matchApps) {
    serverMatchApps = new ArrayList<>(matchApps);
  }

  public AppCCloud start() {
    Log.i("AppC", "started");
    return this;
  }

  public void finish() {
    Log.i("AppC", "finished");
  }

  public class AdManager {
    private List<AppCMatchApp.MatchApp> shownMatchApps = new ArrayList<>();

    /** A click on the view at an index opens the store link of the match app at that index. */
    public void setMatchAppViews(List<View> views) {
      for (int i = 0; i < views.size(); i++) {
        final int index = i;
        views.get(i).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (index < shownMatchApps.size()) {
              activity.startActivity(new Intent(Intent.ACTION_VIEW,
                  Uri.parse(shownMatchApps.get(index).storeLink)));
            }
          }
        });
      }
    }

    /** Hands the match apps to the activity, when it listens and there are any. */
    public void refreshMatchApp() {
      if (activity instanceof AppCMatchApp.OnAppCMatchAppsListener && !serverMatchApps.isEmpty()) {
        shownMatchApps = serverMatchApps;
        ((AppCMatchApp.OnAppCMatchAppsListener) activity).onMatchAppsCreateLayout(shownMatchApps);
      }
    }

    /** Opens the SDK's other-apps screen. */
    public void callWebActivity() {
      activity.startActivity(new Intent(activity, OtherAppsActivity.class));
    }
  }
}
