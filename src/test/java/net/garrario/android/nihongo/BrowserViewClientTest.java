package net.garrario.android.nihongo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BrowserViewClientTest extends ActivityTestBase {
  /**
   * The host is not the app's site, so share links are recognised by something other than that
   * host.
   */
  private static final String SHARE = "http://www.studysite.example/study/share";

  private WebViewClient client;

  @Before
  public void findClient() {
    client = shadowOf(webview).getWebViewClient();
  }

  private Intent nextStarted() {
    return shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void linksAreSharedOpenedOutsideCountedOrLoaded() {
    assertTrue(client.shouldOverrideUrlLoading(webview,
        SHARE + "?pk=12&name=Quiz%201&description=What+is%20this%3F"));
    Intent send = nextStarted();
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("Quiz 1", send.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("Q: What is this? http://nihongonoki.com/study/n3/12",
        send.getStringExtra(Intent.EXTRA_TEXT));

    assertTrue(client.shouldOverrideUrlLoading(webview, "market://details?id=x"));
    Intent view = nextStarted();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("market://details?id=x", view.getDataString());

    assertTrue(client.shouldOverrideUrlLoading(webview, "intent://appc1"));
    assertTrue(client.shouldOverrideUrlLoading(webview, "intent://appc2"));
    // Of all these links, only the file result page is counted, which is why the counter is 1.
    assertFalse(client.shouldOverrideUrlLoading(webview, "file:///android_asset/www/result.html"));
    assertEquals(1, interstitialCount());
    assertFalse(client.shouldOverrideUrlLoading(webview, "http://example.com/"));
    // Null means the appc links, with no match apps, and the loaded links started nothing after
    // the market VIEW.
    assertNull(nextStarted());
  }

  @Test
  public void linkThatNothingHandlesShowsToast() {
    // Unresolved intents now throw, and for both VIEW and SEND the client shows the toast and
    // still returns true.
    shadowOf(activity.getApplication()).checkActivities(true);
    String message = activity.getString(R.string.msg_operation_not_supported);
    assertTrue(client.shouldOverrideUrlLoading(webview, "market://details?id=x"));
    assertEquals(message, ShadowToast.getTextOfLatestToast());
    // Reset so the second check cannot pass on the first toast.
    ShadowToast.reset();
    assertTrue(client.shouldOverrideUrlLoading(webview, SHARE + "?pk=1"));
    assertEquals(message, ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void shareTextCutsQuestionTo113CharactersThenAddsPk() {
    String description = "x".repeat(200);
    // 200 x's go in and 110 come out, so with "Q: " the question part is 113 characters. With no
    // name parameter the subject is empty, not null.
    client.shouldOverrideUrlLoading(webview, SHARE + "?description=" + description + "&pk=7");
    Intent send = nextStarted();
    assertEquals("", send.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("Q: " + "x".repeat(110) + " http://nihongonoki.com/study/n3/7",
        send.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void shareComesBeforeExternalLinksAndPageAnchorsAreNotCounted() {
    client.shouldOverrideUrlLoading(webview, SHARE + "?pk=1&description=market://details");
    assertEquals(Intent.ACTION_SEND, nextStarted().getAction());
    // A page on the app's own site outside the study pages opens outside the app.
    assertTrue(client.shouldOverrideUrlLoading(webview, "http://www.nihongonoki.com/blog/1"));
    assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
    // An anchor inside the home page is loaded in the WebView and not counted, so the counter
    // stays 0.
    assertFalse(client.shouldOverrideUrlLoading(webview, HOME + "#quiz"));
    assertEquals(0, interstitialCount());
  }
}
