/*
 * Before every test, the App-C match apps are emptied and BrowserActivity is launched through
 * Robolectric with the package's launch intent. The controller, activity and WebView are kept in
 * fields for the subclasses to drive. The helpers read back what the code under test left behind:
 * the JavaScript bridge object, the interstitial counter in the default preferences, and log lines
 * that Robolectric captured, which is where the ad and App-C stubs record each call.
 */
package net.garrario.android.nihongo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import net.app_c.cloud.sdk.AppCCloud;
import net.app_c.cloud.sdk.AppCMatchApp.MatchApp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts BrowserActivity from the manifest's launcher intent, as Android does. */
@RunWith(RobolectricTestRunner.class)
public abstract class ActivityTestBase {
  static final String HOME = "file:///android_asset/www/index.html";
  static final String CONTENT_URL = "http://www.nihongonoki.com/study/jlpt/n3/";

  Intent launch;
  ActivityController<BrowserActivity> controller;
  BrowserActivity activity;
  WebView webview;

  @Before
  public void startActivity() {
    // The stub's match-app list is static and outlives a test, so it is reset before launch;
    // otherwise a list set in an earlier test would reach this activity.
    AppCCloud.setMatchApps(new ArrayList<MatchApp>());
    Context context = RuntimeEnvironment.getApplication();
    launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // setup() runs the activity through create, start, postCreate, resume and visible, so each
    // test starts from a resumed activity.
    controller = Robolectric.buildActivity(BrowserActivity.class, launch).setup();
    activity = controller.get();
    webview = activity.findViewById(R.id.webview);
  }

  JsInterface bridge() {
    // The bridge is registered under the name "__", which is the name the home page's script calls
    // it by.
    return (JsInterface) shadowOf(webview).getJavascriptInterface("__");
  }

  int interstitialCount() {
    // Reads 0 when the counter has never been written.
    return PreferenceManager.getDefaultSharedPreferences(activity)
        .getInt(Prefs.Key._COUNT_INTERSTITIAL, 0);
  }

  /**
   * An empty prefix keeps every message of the tag; the messages keep the order in which they were
   * logged.
   */
  static List<String> messages(String tag, String prefix) {
    List<String> result = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      if (item.msg.startsWith(prefix)) result.add(item.msg);
    }
    return result;
  }
}
