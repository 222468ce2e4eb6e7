/*
 * Shows the quiz as a local HTML page in a WebView, wrapped with banner and interstitial ads and
 * AppCCloud app recommendations. onCreate builds the ads when the app config allows them, then
 * sets up the WebView with a JavaScript bridge named __ and an extended user agent. onStart loads
 * the start page whenever the view is not already on a study, local-network or file URL. Back
 * presses away from the home pages return to the start page and count toward an interstitial, with
 * the count kept in shared preferences. AppCCloud match-app callbacks become HTML list items that
 * both patch the live page through javascript: URLs and are cached in appcHtml for the next app
 * list.
 */
package net.garrario.android.nihongo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.app_c.cloud.sdk.AppCCloud;
import net.app_c.cloud.sdk.AppCMatchApp;

public class BrowserActivity extends Activity
    implements AppCMatchApp.OnAppCMatchAppsListener {
  /**
   * Item ids added in onCreateOptionsMenu and matched in onOptionsItemSelected.
   */
  private static final int MENU_BROWSER_HOME = 2;
  private static final int MENU_OTHER_APPS = 5;
  private WebView webview;
  private ProgressBar pgbLoad;
  private ViewGroup adContainer;
  private AdView adView;
  private InterstitialAd interstitial;
  private AppCCloud appCCloud;
  /**
   * Starts as two hidden placeholders whose ids the JavaScript patch in onMatchAppsCreateLayout
   * looks up; getAppListHtml embeds whatever this field holds at the time.
   */
  private String appcHtml = "<li id='qp_appc_link_1' style='display: none;'/>" +
      "<li id='qp_appc_link_2' style='display: none;'/>";
  /**
   * Never shown; they are registered with AppCCloud in initAppCDummyViews, and performAppCClick1/2
   * click them.
   */
  private View appCDummyView1;
  private View appCDummyView2;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.webview);
    // Started first, because initAppCDummyViews and onResume use its Ad object.
    appCCloud = new AppCCloud(this).start();

    // ~ CREATE VIEWS ========================================================
    webview = (WebView) findViewById(R.id.webview);
    pgbLoad = (ProgressBar) findViewById(R.id.webview_pgbLoad);
    adContainer = (ViewGroup) findViewById(R.id.adContainer);
    adView = new AdView(this);
    appCDummyView1 = new View(this);
    appCDummyView2 = new View(this);

    String adUnitId = getString(R.string.adUnitId);
    String adUnitInterstitial = getString(R.string.adUnitInterstitial);

    // When ads are off, adView keeps the instance made above and is never added to the layout, and
    // interstitial stays null, so the interstitial methods do nothing.
    if (Reflector.getAppConfig().shouldLoadAd()) {
      // create, bind and load ad. (nothing to do if adUnitId is empty)
      if (!TextUtils.isEmpty(adUnitId)) {
        adView = new AdView(this);
        adView.setAdUnitId(adUnitId);
      } else {
        adView = null;
      }
      if (!TextUtils.isEmpty(adUnitInterstitial)) {
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(adUnitInterstitial);
      }
      // Must follow the choice of adView, since initAd adds and loads only a non-null adView.
      initAd();
    }

    initWebView();
    initAppCDummyViews();
  }

  private void initAppCDummyViews() {
    appCDummyView1.setVisibility(View.GONE);
    appCDummyView2.setVisibility(View.GONE);
    appCDummyView1.setClickable(true);
    appCDummyView2.setClickable(true);
    // Lets performClick play the click sound even though the views are gone from the screen.
    appCDummyView1.setSoundEffectsEnabled(true);
    appCDummyView2.setSoundEffectsEnabled(true);

    List<View> viewList = new ArrayList<View>();
    viewList.add(appCDummyView1);
    viewList.add(appCDummyView2);

    appCCloud.Ad.setMatchAppViews(viewList);
  }

  // ~ Overrides (Top) ========================================================
  @Override
  protected void onResume() {
    super.onResume();
    // adView is null after onDestroy or with an empty ad unit id, hence the check.
    if (adView != null) adView.resume();
    appCCloud.Ad.refreshMatchApp();
  }

  @Override
  protected void onPause() {
    // Pauses the ad before the superclass call, mirroring onResume, which resumes after it.
    if (adView != null) adView.pause();
    super.onPause();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Records the app version before any page loads.
    handleAppInstalledOrUpdated(PreferenceManager.getDefaultSharedPreferences(this));
    String currentUrl = webview.getUrl();
    // && binds tighter than ||, so the start page loads when the URL is empty or matches none of
    // the study site, a 192.168. address or a file URL; otherwise a restart keeps the current
    // page.
    if (TextUtils.isEmpty(currentUrl)
        || !currentUrl.contains("nihongonoki.com/study")
        && !currentUrl.startsWith("http://192.168.")
        && !currentUrl.startsWith("file://"))
      webview.loadUrl(Reflector.getAppConfig().getInitialUrlStr());
  }

  @Override
  protected void onDestroy() {
    if (adView != null) {
      adView.destroy();
      // Nulling adView makes any later resume or pause call skip it.
      adView = null;
    }
    super.onDestroy();
  }

  @Override
  public void finish() {
    // AppCCloud is shut down when the activity finishes, not in onDestroy.
    appCCloud.finish();
    super.finish();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    Log.d(Prefs.LOG_TAG, "BrowserActivity$onConfigurationChanged is called");
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    menu.add(Menu.NONE, MENU_BROWSER_HOME, Menu.NONE, R.string.menuBrowserHome)
        .setIcon(R.drawable.ic_menu_home);
    menu.add(Menu.NONE, MENU_OTHER_APPS, Menu.NONE, R.string.menuOtherApps)
        .setIcon(R.drawable.ic_menu_other_apps);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case MENU_BROWSER_HOME:
        webview.loadUrl(Reflector.getAppConfig().getInitialUrlStr());
        break;

      case MENU_OTHER_APPS:
        try {
          appCCloud.Ad.callWebActivity();
        } catch (Exception e) {
          Toast.makeText(BrowserActivity.this, R.string.msg_operation_not_supported,
              Toast.LENGTH_SHORT).show();
        }
        break;
    }
    // Returns false even after handling the item.
    return false;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (KeyEvent.KEYCODE_BACK == keyCode) {
      String currentUrl = webview.getUrl();
      // Back leaves the activity only from the home page without a fragment or from the category
      // and menu pages; anywhere else it returns to the start page, possibly showing an
      // interstitial first.
      if (currentUrl.startsWith("file:///android_asset/www/index") && !currentUrl.contains("#")
          || currentUrl.endsWith("#categoryPage")
          || currentUrl.endsWith("#menu-page")) {
        return super.onKeyDown(keyCode, event);
      } else {
        tryDisplayInterstitial();
        webview.loadUrl(Reflector.getAppConfig().getInitialUrlStr());
        return true;
      }
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  // ~ Overrides (Bottom) ================================================

  // ~ Methods (Top) ================================================
  @SuppressLint("SetJavaScriptEnabled")
  private void initWebView() {
    webview.setWebChromeClient(new BrowserChromeClient(this));
    webview.setWebViewClient(new BrowserViewClient(this));
    webview.setHorizontalScrollBarEnabled(false);
    webview.setVerticalScrollBarEnabled(false);
    webview.requestFocus();
    WebSettings settings = webview.getSettings();
    settings.setBuiltInZoomControls(false);
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setDatabaseEnabled(true);
    // Sets an explicit database path only below API level 19.
    if (Build.VERSION.SDK_INT < 19) settings
        .setDatabasePath("/data/data/" + getPackageName() + "/databases/");
    // On API 16 and later, scripts in file URLs such as the bundled start page cannot read other
    // file or cross-origin content.
    if (Build.VERSION.SDK_INT >= 16) {
      settings.setAllowUniversalAccessFromFileURLs(false);
      settings.setAllowFileAccessFromFileURLs(false);
    }
    String userAgent = settings.getUserAgentString();
    String extUserAgentString = Reflector.getAppConfig().getExtUserAgentString();
    // Appends the app's token only when it is absent, so repeated setup never stacks it.
    if (!userAgent.contains(extUserAgentString)) {
      String newUserAgent = userAgent + " " + extUserAgentString;
      settings.setUserAgentString(newUserAgent);
      Log.d(Prefs.LOG_TAG, "Set UserAgent: " + newUserAgent);
    }
    settings.setUseWideViewPort(true);
    // Exposes JsInterface to page scripts as the global object __.
    webview.addJavascriptInterface(new JsInterface(BrowserActivity.this), "__");
    webview.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        selectAndCopyText();
        // Returning false leaves the long click unconsumed, so the WebView's own handling still
        // runs.
        return false;
      }
    });
  }

  private void initAd() {
    if (adView != null) {
      // Uses smart-banner sizing; the request carries the content URL for this level.
      adView.setAdSize(AdSize.SMART_BANNER);
      adContainer.addView(adView);

      AdRequest.Builder adBuilder = new AdRequest.Builder();
      adBuilder.setContentUrl(Reflector.getAppConfig().getContentUrl());
      adView.loadAd(adBuilder.build());
    }
  }

  /**
   * Only preloads; displayInterstitial shows the ad once isLoaded reports true.
   */
  public void loadInterstitial() {
    if (interstitial != null) {
      AdRequest.Builder adBuilder = new AdRequest.Builder();
      adBuilder.setContentUrl(Reflector.getAppConfig().getContentUrl());
      interstitial.loadAd(adBuilder.build());
    }
  }

  /**
   * Counts back-to-home presses in preferences, so the count survives restarts. While the count is
   * at or under the threshold it is incremented; once above, a loaded ad is shown and the count
   * resets to 0, otherwise the count stays and another load is requested. With a threshold of 3, a
   * press raising the count to 4 starts a load and the next press shows the ad.
   */
  public void tryDisplayInterstitial() {
    if (interstitial != null) {
      Log.i(Prefs.LOG_TAG, "tryDisplayInterstitial");
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      int counter = prefs.getInt(Prefs.Key._COUNT_INTERSTITIAL, 0);
      if (counter > Prefs.SHOULD_DISPLAY_INTERSTITIAL_COUNT) {
        if (displayInterstitial()) {
          counter = 0;
          SharedPreferences.Editor editor = prefs.edit();
          editor.putInt(Prefs.Key._COUNT_INTERSTITIAL, counter);
          editor.commit();
        }
      } else {
        counter++;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(Prefs.Key._COUNT_INTERSTITIAL, counter);
        editor.commit();
      }
      if (counter > Prefs.SHOULD_DISPLAY_INTERSTITIAL_COUNT) {
        loadInterstitial();
      }
    }
  }

  /**
   * Returns false with no side effect when nothing is loaded, so tryDisplayInterstitial keeps its
   * count.
   */
  public boolean displayInterstitial() {
    boolean shown = false;
    if (interstitial != null && interstitial.isLoaded()) {
      interstitial.show();
      shown = true;
    }
    return shown;
  }

  public ProgressBar getProgressBar() {
    return pgbLoad;
  }

  public void onPageStarted() {
    pgbLoad.setVisibility(View.VISIBLE);
  }

  /**
   * Progress resets to 0 so the next load starts from empty.
   */
  public void onPageFinished() {
    pgbLoad.setVisibility(View.INVISIBLE);
    pgbLoad.setProgress(0);
  }

  private void selectAndCopyText() {
    try {
      // Sends a synthetic Shift-down key to the WebView to start text selection; any Throwable is
      // logged and ignored.
      KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
      shiftPressEvent.dispatch(webview);
    } catch (Throwable t) {
      Log.w(Prefs.LOG_TAG, t.toString(), t);
    }
  }

  private void handleAppInstalledOrUpdated(SharedPreferences prefs) {
    // A missing value reads as 0, so a fresh install counts as older than CURRENT_APP_VERSION and
    // gets the value written once; later starts skip the write.
    int prefAppVer = prefs.getInt(Prefs.Key._APP_VERSION, 0);
    if (prefAppVer < Prefs.CURRENT_APP_VERSION) {
      SharedPreferences.Editor editor = prefs.edit();
      try {
        editor.putInt(Prefs.Key._APP_VERSION, Prefs.CURRENT_APP_VERSION);
      } catch (Exception e) {
        Log.e(Prefs.LOG_TAG, e.toString(), e);
      } finally {
        editor.commit();
      }
    }
  }

  public String getAppListHtml() {
    // A header item, then the next-level house link, then appcHtml, which holds either the hidden
    // placeholders or the last AppCCloud items.
    return "<li id='appList' data-role='list-divider' class='divider' data-icon='false'>" +
        "\u304a\u3059\u3059\u3081\u30a2\u30d7\u30ea" +
        "</li>" +
        Reflector.getAppConfig().getHouseAppLink(this) +
        appcHtml;
  }

  /**
   * Inserts its arguments unescaped, so callers escape captions first, as onMatchAppsCreateLayout
   * does. Attributes use single quotes so the result can sit inside a double-quoted JavaScript
   * string.
   */
  public String makeAppListItem(String appText, String imageSrc, String href, String id) {
    String openTag = "<li id='" + id + "' class='applink' data-icon='false'>";
    String anchorOpen = "<a href='" + href + "' target='_blank'>";
    String imgTag = "<img src='" + imageSrc + "' />";

    return openTag + anchorOpen + imgTag + appText + "</a></li>";
  }

  @Override
  public void onMatchAppsCreateLayout(List<AppCMatchApp.MatchApp> matchApps) {
    try {
      // appcHtml is rebuilt from scratch: with an empty list it ends empty and the placeholders
      // disappear from later app lists, while js stays bare and the page is left as is.
      appcHtml = "";
      String js = "javascript:";
      int matchAppCount = matchApps.size();

      if (matchAppCount > 0) {
        try {
          // Each slot has its own try, so a failure on one writes only a hidden placeholder for
          // that slot and leaves the other untouched.
          AppCMatchApp.MatchApp matchApp = matchApps.get(0);
          Bitmap icon = matchApp.getIcon();
          String caption = matchApp.getCaption();

          // Convert BitMap to Base64 String
          ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
          // Embeds the icon as a base64 data URI, so the page shows it without file or network
          // access.
          icon.compress(Bitmap.CompressFormat.PNG, 50, byteArrayOutputStream);
          byte[] byteArray = byteArrayOutputStream.toByteArray();
          String imageBase64 = Base64.encodeToString(byteArray, Base64.NO_WRAP);
          String imageSrc = "data:image/png;base64," + imageBase64;

          // Escape HTML Entities
          String appText = caption
              .replace("&", "&amp;")
              .replace("<", "&lt;")
              .replace(">", "&gt;")
              .replace("\"", "&quot;");

          // The id matches the placeholder, so the outerHTML assignment replaces it in place.
          // Double quotes in the caption are already escaped, so they cannot end the JavaScript
          // string.
          String html = makeAppListItem(appText,
              imageSrc,
              Prefs.INTENT_APPC1,
              "qp_appc_link_1");
          js += "document.getElementById('qp_appc_link_1').outerHTML=\""
              + html
              + "\";";
          appcHtml += html;
        } catch (Exception e) {
          appcHtml += "<li id='qp_appc_link_1' style='display: none;'/>";
        }
      }

      // Mirrors the first slot with index 1, INTENT_APPC2 and qp_appc_link_2; a single match
      // leaves no second item in appcHtml.
      if (matchAppCount > 1) {
        try {
          AppCMatchApp.MatchApp matchApp = matchApps.get(1);
          Bitmap icon = matchApp.getIcon();
          String caption = matchApp.getCaption();

          // Convert BitMap to Base64 String
          ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
          icon.compress(Bitmap.CompressFormat.PNG, 50, byteArrayOutputStream);
          byte[] byteArray = byteArrayOutputStream.toByteArray();
          String imageBase64 = Base64.encodeToString(byteArray, Base64.NO_WRAP);
          String imageSrc = "data:image/png;base64," + imageBase64;

          // Escape HTML Entities
          String appText = caption
              .replace("&", "&amp;")
              .replace("<", "&lt;")
              .replace(">", "&gt;")
              .replace("\"", "&quot;");

          String html = makeAppListItem(appText,
              imageSrc,
              Prefs.INTENT_APPC2,
              "qp_appc_link_2");
          js += "document.getElementById('qp_appc_link_2').outerHTML=\""
              + html
              + "\";";
          appcHtml += html;
        } catch (Exception e) {
          appcHtml += "<li id='qp_appc_link_2' style='display: none;'/>";
        }
      }

      // Runs the script only if some item was built, then refreshes the categoryList listview so
      // jQuery Mobile styles the new items.
      if (!js.equals("javascript:")) {
        webview.loadUrl(js + "$('#categoryList').listview('refresh');");
      }
    } catch (Throwable t) {
      // Any error, including a null list, is only logged, and appcHtml keeps whatever was built so
      // far.
      Log.e(Prefs.LOG_TAG, t.toString());
    }
  }

  /**
   * Returns performClick's result: true only when a click listener was attached to the view and
   * called.
   */
  public boolean performAppCClick1() {
    return appCDummyView1.performClick();
  }

  public boolean performAppCClick2() {
    return appCDummyView2.performClick();
  }
  // ~ Methods (Bottom) ==============================================
}
