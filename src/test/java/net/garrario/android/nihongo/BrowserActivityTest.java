/*
 * Robolectric tests of BrowserActivity's behaviour, run on the activity launched by
 * ActivityTestBase. The tests act on it as a user or the system would: key events, options-menu
 * items, lifecycle steps through the controller, and direct calls to the WebView's clients. The
 * results are read from the WebView shadow's URLs, from intents the activity started, from toasts,
 * from preferences and from the stubs' logs. The first group checks one job per test; the second
 * checks the rules those jobs depend on.
 */
package net.garrario.android.nihongo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.webkit.WebViewProvider;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import net.app_c.cloud.sdk.AppCCloud;
import net.app_c.cloud.sdk.AppCMatchApp.MatchApp;
import net.app_c.cloud.sdk.OtherAppsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class BrowserActivityTest extends ActivityTestBase {
  /**
   * Both the down and the up event are sent, so the activity sees a complete press whichever of
   * the two it acts on.
   */
  private void pressBack() {
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
  }

  /**
   * Builds the activity's real options menu into a RoboMenu and selects the item with this title.
   * The item must also have an icon, and the method fails when no item matches.
   */
  private void selectMenuItem(String title) {
    RoboMenu menu = new RoboMenu(activity);
    activity.onCreateOptionsMenu(menu);
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      if (item.getTitle().toString().equals(title)) {
        assertNotNull(item.getIcon());
        activity.onOptionsItemSelected(item);
        return;
      }
    }
    throw new AssertionError("no menu item " + title);
  }

  /**
   * A 4x4 bitmap gives the match app a real icon that can be encoded; the null-icon case is tested
   * separately.
   */
  private static MatchApp matchApp(String caption, String storeLink) {
    return new MatchApp(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), caption, storeLink);
  }

  // ~ One test a job ==========================================================
  @Test
  public void launcherStartsOnHomePageWithBridgeAndClients() throws Exception {
    // The launch intent must resolve to BrowserActivity, so the manifest has to keep it as the
    // launcher entry.
    assertEquals(BrowserActivity.class.getName(), launch.getComponent().getClassName());
    assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity)
        .getInt(Prefs.Key._APP_VERSION, 0));
    assertEquals(HOME, shadowOf(webview).getLastLoadedUrl());
    try (InputStream page = activity.getAssets().open("www/index.html")) {
      String html = new String(page.readAllBytes(), "UTF-8");
      // The shipped home page calls the bridge's title() and appList(), so the "__" name and these
      // methods must stay in step with the asset.
      assertTrue(html.contains("__.title()") && html.contains("__.appList()"));
    }
    WebSettings settings = webview.getSettings();
    assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled());
    // Pages loaded from file URLs may not read other files or other origins.
    assertFalse(settings.getAllowUniversalAccessFromFileURLs()
        || settings.getAllowFileAccessFromFileURLs());
    assertTrue(settings.getUserAgentString()
        .endsWith(" Nihongo3/1.0.0 (JapaneseQuiz) ShareQuiz/1.0 ExtOpen/2.0 AppCLink/1.0"));
    assertNotNull(bridge());
    assertTrue(shadowOf(webview).getWebChromeClient() instanceof BrowserChromeClient);
    assertTrue(shadowOf(webview).getWebViewClient() instanceof BrowserViewClient);
    // The empty prefix takes every App-C message, so by the end of launch the SDK has been started
    // exactly once and nothing else has been logged.
    assertEquals(List.of("started"), messages("AppC", ""));
  }

  @Test
  public void bannerSitsInContainerAndFollowsLifecycle() {
    ViewGroup container = activity.findViewById(R.id.adContainer);
    assertTrue(container.getChildAt(0) instanceof AdView);
    // The expected log runs in order: one load, carrying the unit id string, SMART_BANNER and
    // CONTENT_URL as the content URL; the resume from setup; then the pause and destroy caused by
    // this line.
    controller.pause().stop().destroy();
    assertEquals(List.of("banner " + activity.getString(R.string.adUnitId) + " SMART_BANNER loaded for "
        + CONTENT_URL, "banner resumed", "banner paused", "banner destroyed"),
        messages("Ads", "banner"));
  }

  /** Reads an empty banner unit id, as a build without a banner does. */
  public static class NoBannerUnitActivity extends BrowserActivity {
    private Resources resources;

    @Override
    public Resources getResources() {
      // The wrapper is built once and reused. It shares the base assets, display metrics and
      // configuration, so only the string lookup changes.
      if (resources == null) {
        Resources base = super.getResources();
        resources = new Resources(base.getAssets(), base.getDisplayMetrics(),
            base.getConfiguration()) {
          @Override
          public String getString(int id) {
            // Only the banner unit id becomes empty; every other id falls through to the real
            // resources.
            return id == R.string.adUnitId ? "" : super.getString(id);
          }
        };
      }
      return resources;
    }
  }

  @Test
  public void emptyBannerUnitIdStartsWithoutBanner() {
    BrowserActivity noBanner =
        Robolectric.buildActivity(NoBannerUnitActivity.class, launch).setup().get();
    // With an empty unit id the container holds no child at all, not an AdView that never loaded.
    assertEquals(0, ((ViewGroup) noBanner.findViewById(R.id.adContainer)).getChildCount());
  }

  @Test
  public void menuGoesHomeAndOpensOtherApps() {
    // The URL starts on an anchor inside the home page, so going Home has to change the URL back.
    webview.loadUrl(HOME + "#quiz");
    selectMenuItem("Home");
    assertEquals(HOME, webview.getUrl());
    selectMenuItem("Other apps");
    // The intent is only recorded by Robolectric; OtherAppsActivity is not actually run.
    assertEquals(OtherAppsActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void backKeyGoesHomeFromQuizAndLeavesFromHome() {
    webview.loadUrl(HOME + "#quiz");
    // From a quiz anchor, back returns home without finishing; a second press on home finishes the
    // activity.
    pressBack();
    assertEquals(HOME, webview.getUrl());
    assertFalse(activity.isFinishing());
    pressBack();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void sixthBackAwayFromHomeShowsInterstitialThatFifthLoaded() {
    // This is the exact line the InterstitialAd stub logs for loadAd, built from the interstitial
    // unit id string.
    String loaded = "interstitial " + activity.getString(R.string.adUnitInterstitial)
        + " loaded for " + CONTENT_URL;
    // Five round trips from a quiz anchor back home; after them, exactly one load has been logged
    // and nothing has been shown yet.
    for (int i = 0; i < 5; i++) {
      webview.loadUrl(HOME + "#quiz");
      pressBack();
    }
    assertEquals(List.of(loaded), messages("Ads", "interstitial"));
    webview.loadUrl(HOME + "#quiz");
    pressBack();
    // The replace turns "... loaded for <url>" into "... shown", which is the stub's show()
    // message. Once the ad is shown, the counter is back at 0.
    assertEquals(List.of(loaded, loaded.replace("loaded for " + CONTENT_URL, "shown")),
        messages("Ads", "interstitial"));
    assertEquals(0, interstitialCount());
  }

  @Test
  public void progressBarFollowsPageLoadAndHidesWhenItEndsOrFails() {
    ProgressBar bar = activity.findViewById(R.id.webview_pgbLoad);
    // The clients are called directly instead of loading a real page, so each state change can be
    // checked on its own.
    WebViewClient client = shadowOf(webview).getWebViewClient();
    client.onPageStarted(webview, HOME, null);
    assertEquals(View.VISIBLE, bar.getVisibility());
    // Progress reaches the bar through BrowserChromeClient, which copies 40 straight to it.
    shadowOf(webview).getWebChromeClient().onProgressChanged(webview, 40);
    assertEquals(40, bar.getProgress());
    client.onPageFinished(webview, HOME);
    assertEquals(View.INVISIBLE, bar.getVisibility());
    // Finishing hides the bar and also resets it to 0, so the next load does not start from a
    // stale value.
    assertEquals(0, bar.getProgress());

    client.onPageStarted(webview, HOME, null);
    shadowOf(webview).getWebChromeClient().onProgressChanged(webview, 60);
    // A failed load ends the same way as a finished one: hidden, and reset from 60 to 0.
    client.onReceivedError(webview, -2, "offline", HOME);
    assertEquals(View.INVISIBLE, bar.getVisibility());
    assertEquals(0, bar.getProgress());
  }

  @Test
  public void matchAppsReachPageAndOpenOnAppcLinks() {
    // The captions hold &, quotes, < and >, so the test sees how they are escaped in the injected
    // HTML.
    AppCCloud.setMatchApps(List.of(matchApp("A & \"<B>\"", "market://details?id=a"),
        matchApp("C & \"<D>\"", "market://details?id=c")));
    // The stub hands match apps to the activity only from refreshMatchApp, and only when the list
    // is non-empty. The list is set after launch, so a pause and resume is needed for the activity
    // to receive it.
    controller.pause().resume();
    String js = shadowOf(webview).getLastLoadedUrl();
    assertTrue(js.startsWith("javascript:document.getElementById('qp_appc_link_1').outerHTML=\""
        + "<li id='qp_appc_link_1' class='applink' data-icon='false'><a href='intent://appc1' "
        + "target='_blank'><img src='data:image/png;base64,"));
    // Escaping of the first caption: & becomes &amp;, " becomes &quot;, < becomes &lt; and >
    // becomes &gt;.
    assertTrue(js.contains(" />A &amp; &quot;&lt;B&gt;&quot;</a></li>\";"));
    assertTrue(js.contains(" />C &amp; &quot;&lt;D&gt;&quot;</a></li>\";"));
    // The bridge's appList carries the same item for app 2 that the script wrote.
    assertTrue(bridge().appList().contains("<a href='intent://appc2' target='_blank'>"));
    WebViewClient client = shadowOf(webview).getWebViewClient();
    assertTrue(client.shouldOverrideUrlLoading(webview, "intent://appc2"));
    assertEquals("market://details?id=c", shadowOf(activity).getNextStartedActivity().getDataString());
    assertTrue(client.shouldOverrideUrlLoading(webview, "intent://appc1"));
    assertEquals("market://details?id=a", shadowOf(activity).getNextStartedActivity().getDataString());
    activity.finish();
    // Finishing the activity finishes the App-C SDK.
    assertEquals(List.of("finished"), messages("AppC", "finished"));
  }

  @Test
  public void longPressSendsShiftKeyToWebView() {
    final List<Integer> keys = new ArrayList<>();
    // Robolectric's WebView has no working provider. Android's WebView passes onKeyDown to its
    // provider's view delegate, so a proxy delegate records the key codes it receives.
    final Object viewDelegate = Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {WebViewProvider.ViewDelegate.class}, (proxy, method, args) -> {
          if (method.getName().equals("onKeyDown")) keys.add((Integer) args[0]);
          // Methods that return boolean get false, because a null result cannot be unboxed to a
          // primitive boolean and would throw.
          return method.getReturnType() == boolean.class ? false : null;
        });
    // Replaces the WebView's private provider with a proxy whose only working answer is the
    // recording view delegate.
    ReflectionHelpers.setField(webview, "mProvider", Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {WebViewProvider.class},
        (proxy, method, args) -> method.getName().equals("getViewDelegate") ? viewDelegate : null));
    // The long click is not consumed, and exactly one key, left Shift, reaches the WebView.
    assertFalse(shadowOf(webview).getOnLongClickListener().onLongClick(webview));
    assertEquals(List.of(KeyEvent.KEYCODE_SHIFT_LEFT), keys);
  }

  @Test
  public void appConfigIsTheOneLiteLevelThreeConfig() {
    AppConfigBase config = Reflector.getAppConfig();
    assertTrue(config instanceof net.garrario.android.config.AppConfig);
    // The second call returns the same instance, which shows the static cache in Reflector.
    assertSame(config, Reflector.getAppConfig());
    assertEquals(Integer.valueOf(3), config.getJlptLevel());
    assertEquals("http://www.nihongonoki.com/study/remote/config?&target=android_appc_nihongo3_lite",
        config.getRemoteConfigUrl());
    // The bridge builds its data URL from the same config, ending in "ts=".
    assertEquals("http://www.nihongonoki.com/study/jlpt/n3/data/lite?ts=", bridge().dataUrl());
  }

  // ~ Rules the jobs rest on ==================================================
  @Test
  public void startReloadsHomeUnlessOnStudyOrFilePage() {
    // Each pair is the URL loaded before going to the background and the URL expected after coming
    // back. A study page on the site and a file page stay; any other site is replaced by HOME.
    String[][] cases = {{"http://www.nihongonoki.com/study/n3/1", "http://www.nihongonoki.com/study/n3/1"},
        {HOME + "#quiz", HOME + "#quiz"}, {"http://example.com/", HOME}};
    for (String[] c : cases) {
      webview.loadUrl(c[0]);
      // A full trip through the background: pause, stop, restart, resume.
      controller.pause().stop().restart().resume();
      assertEquals(c[1], webview.getUrl());
    }
  }

  @Test
  public void otherAppsShowsToastWhenItsScreenIsMissing() {
    shadowOf(activity.getPackageManager())
        .removeActivity(new ComponentName(activity, OtherAppsActivity.class));
    // With checkActivities on, Robolectric throws ActivityNotFoundException for intents nothing
    // resolves. The test passes only if the activity catches that and shows the not-supported
    // toast.
    shadowOf(activity.getApplication()).checkActivities(true);
    selectMenuItem("Other apps");
    assertEquals(activity.getString(R.string.msg_operation_not_supported),
        ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void backKeyKeepsHomeCategoryAndMenuPagesAndCountsOthers() {
    // onKeyDown is called directly with one down event. On home, the category page and the menu
    // page, back keeps the URL and is not counted.
    for (String url : new String[] {HOME, HOME + "#categoryPage", HOME + "#menu-page"}) {
      webview.loadUrl(url);
      activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      assertEquals(url, webview.getUrl());
    }
    assertEquals(0, interstitialCount());
    // A quiz anchor, a file result page and a remote content page each go back to HOME and each
    // count once, so the counter reaches 3.
    for (String url : new String[] {HOME + "#quiz", "file:///android_asset/www/result.html", CONTENT_URL}) {
      webview.loadUrl(url);
      activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      assertEquals(HOME, webview.getUrl());
    }
    assertEquals(3, interstitialCount());
  }

  @Test
  public void interstitialNotYetLoadedKeepsCountAndIsLoaded() {
    // commit() writes synchronously, so the activity reads 5 at once.
    PreferenceManager.getDefaultSharedPreferences(activity).edit()
        .putInt(Prefs.Key._COUNT_INTERSTITIAL, 5).commit();
    activity.tryDisplayInterstitial();
    // Because the ad has not been loaded yet, the count stays 5 and only a load is started. The
    // single log line shows that launch did not load an interstitial.
    assertEquals(5, interstitialCount());
    assertEquals(1, messages("Ads", "interstitial").size());
    assertTrue(messages("Ads", "interstitial").get(0).endsWith("loaded for " + CONTENT_URL));
  }

  @Test
  public void matchAppItemsForOneAppAndForABrokenIcon() {
    // With one app, the script writes only link 1.
    activity.onMatchAppsCreateLayout(List.of(matchApp("A", "market://details?id=a")));
    String js = shadowOf(webview).getLastLoadedUrl();
    assertTrue(js.contains("getElementById('qp_appc_link_1')"));
    assertFalse(js.contains("qp_appc_link_2"));

    // The first app has a null icon, so the script skips it, and the second app keeps position 2
    // instead of moving up to 1.
    activity.onMatchAppsCreateLayout(List.of(new MatchApp(null, "X", "market://details?id=x"),
        matchApp("B", "market://details?id=b")));
    js = shadowOf(webview).getLastLoadedUrl();
    assertFalse(js.contains("qp_appc_link_1"));
    assertTrue(js.contains("getElementById('qp_appc_link_2')"));
    // In appList, the skipped app keeps a hidden empty placeholder, so link numbers always match
    // positions in the list.
    assertTrue(bridge().appList().contains("<li id='qp_appc_link_1' style='display: none;'/>"
        + "<li id='qp_appc_link_2' class='applink'"));
  }
}
