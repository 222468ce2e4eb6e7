/*
 * Holds per-app settings derived from one abstract JLPT level: store package ids, remote config
 * and content URLs, a user-agent token, the share format and the ad switch. Most values are
 * computed from getJlptLevel on every call, so a subclass usually overrides only that method and
 * any string it must change. The res* and link methods build HTML fragments of spans or list items
 * with market links, text from string resources and bundled image paths. Their app number is
 * clamped to 1–5, and number 5 gets a .paid package suffix. getAppList and getHouseAppLink call
 * back into BrowserActivity, which supplies the list markup.
 */
package net.garrario.android.nihongo;

import android.content.Context;

import java.util.Locale;

public abstract class AppConfigBase {
  // ~ Instance Methods (Top) ================================================
  public abstract Integer getJlptLevel();

  /**
   * App numbers run opposite to JLPT levels: level 5 gives 1, level 3 gives 3, level 1 gives 5.
   */
  public Integer getAppNum() {
    return 6 - getJlptLevel();
  }

  /**
   * Subclasses may add a suffix here, as the lite config does with _lite; getRemoteConfigUrl picks
   * up that override too.
   */
  public String getKeyName() {
    return "android_appc_nihongo" + getAppNum().toString();
  }

  public String getRemoteConfigUrl() {
    return "http://www.nihongonoki.com/study/remote/config?&target=" + getKeyName();
  }

  public String getContentUrl() {
    return "http://www.nihongonoki.com/study/jlpt/n" + getJlptLevel().toString() + "/";
  }

  /**
   * Chooses among three translator apps by the language code of the default locale: ko and zh get
   * their own pair, and every other language falls back to enja. The pair names both the store
   * package suffix and the bundled icon, e.g. a Korean locale gives package suffix koja and image
   * res/app_translator_koja.png.
   */
  protected String makeTranslationAppLink(Context context) {
    // Determine language from current locale
    Locale locale = Locale.getDefault();
    String lang = locale.getLanguage();
    String langPair;
    String appName;

    if (lang.startsWith("ko")) {
      langPair = "koja";
      appName = context.getString(R.string.app_translate_koja);
    } else if (lang.startsWith("zh")) {
      langPair = "zhja";
      appName = context.getString(R.string.app_translate_zhja);
    } else {
      langPair = "enja";
      appName = context.getString(R.string.app_translate_enja);
    }

    String marketUrl = "market://details?id=net.garrario.android.translators.text." + langPair;
    String imgUrl = "res/app_translator_" + langPair + ".png";
    String anchorOpen = "  <a href='" + marketUrl + "' target='_blank'>";
    String imgTag = "    <img src='" + imgUrl + "' /> ";

    return "<li class='applink'>" + anchorOpen + imgTag + appName + "  </a></li>";
  }

  public String getAppList(BrowserActivity activity) {
    return activity.getAppListHtml();
  }

  /**
   * Computes the number as 6 minus the level directly instead of calling getAppNum, so overriding
   * getAppNum does not change it; level 3 yields the token Nihongo3.
   */
  public String getExtUserAgentString() {
    return String.format("Nihongo%s/1.0.0 (JapaneseQuiz) ShareQuiz/1.0 ExtOpen/2.0 AppCLink/1.0",
        String.valueOf(6 - getJlptLevel()));
  }

  public String getInitialUrlStr() {
    return "file:///android_asset/www/index.html";
  }

  /**
   * Ends with an open ts= query parameter so a value can be appended.
   */
  public String getDataUriStr() {
    return "http://www.nihongonoki.com/study/jlpt/n" + getJlptLevel().toString() + "/data?ts=";
  }

  /**
   * The first %s takes the share text and the second the page path; level 3 puts n3 in the URL
   * path.
   */
  public String getShareTextFormat() {
    return "%s http://nihongonoki.com/study/n" + getJlptLevel().toString() + "/%s";
  }

  /**
   * Covers every level's path, not just this app's, plus the whole market scheme.
   */
  public String[] getLinksShouldOpenInExtBrowser() {
    return new String[] { "market://", "nihongonoki.com/blog", "nihongonoki.com/study/categories",
        "nihongonoki.com/study/jlpt/n5", "nihongonoki.com/study/jlpt/n4",
        "nihongonoki.com/study/jlpt/n3", "nihongonoki.com/study/jlpt/n2",
        "nihongonoki.com/study/jlpt/n1", "nihongonoki.com/study/words", };
  }

  public boolean shouldLoadAd() {
    return true;
  }

  /**
   * The result screen always recommends the next-level app.
   */
  public String getResultMsg(Context context) {
    return resTryNestLevel(context);
  }

  // ================================ Home Recommendations
  public String resTryJapaneseWords(Context context) {
    // One anchor opens both the text span and the icon div so either is tappable;
    // data-ajax='false' keeps jQuery Mobile from loading the link through its Ajax navigation.
    String linkUrl = "market://details?id=net.garrario.android.words_ja";
    String anchorOpen = "  <a href='" + linkUrl + "' data-ajax='false'>";
    String resText = context.getString(R.string.resTryJapaneseWords);
    return "<span>" + anchorOpen + resText + "  </a></span>" + "<div>" + anchorOpen
        + "    <img src='res/app_words_ja_round.png' alt='Icon' />"
        + "  </a></div>";
  }

  public String resTryJapaneseQuiz(Context context) {
    String linkUrl = "market://details?id=net.garrario.android.nihongonoki";
    String anchorOpen = "  <a href='" + linkUrl + "' data-ajax='false'>";
    String resText = context.getString(R.string.resTryJapaneseQuiz);
    return "<span>" + anchorOpen + resText + "  </a></span>" + "<div>" + anchorOpen
        + "    <img src='res/app_nihongonoki_round.png' alt='Icon' />"
        + "  </a></div>";
  }

  /**
   * Adds one to getAppNum's formula, so it points at the app for the next-harder level: level 3
   * gives 7-3=4 and package nihongo4. Clamping keeps the number in 1–5, and level 1 would give 6,
   * clamped to 5, which switches to the .paid package.
   */
  public String resTryNestLevel(Context context) {
    Integer appNum = 7 - getJlptLevel();
    if (appNum > 5) appNum = 5;
    if (appNum < 1) appNum = 1;
    String linkUrl = "market://details?id=net.garrario.android.nihongo" + appNum.toString();
    if (appNum.equals(5)) linkUrl += ".paid";
    final String imgUrl = "res/app_nihongo" + appNum.toString() + "_round.png";

    String anchorOpen = "  <a href='" + linkUrl + "' data-ajax='false'>";
    String resText = context.getString(R.string.resTryNestLevel);
    String imgTag = "    <img src='" + imgUrl + "' alt='App Icon' />";
    return "<span>" + anchorOpen + resText + "  </a></span>"
        + "<div>" + anchorOpen + imgTag + "  </a></div>";
  }

  /**
   * Points at this level's own app number with no clamping, e.g. level 3 gives nihongo3 and fills
   * both the ${num} and ${jlpt} placeholders of the resource text with 3.
   */
  public String resTryPaidVersion(Context context) {
    Integer appNum = 6 - getJlptLevel();
    Integer jlpt = getJlptLevel();
    String linkUrl = "market://details?id=net.garrario.android.nihongo" + appNum.toString();
    if (appNum.equals(5)) linkUrl += ".paid";
    final String imgUrl = "res/app_nihongo" + appNum.toString() + "_round.png";

    String resText = context.getString(R.string.resTryPaidVersion);
    resText = resText.replace("${num}", appNum.toString());
    resText = resText.replace("${jlpt}", jlpt.toString());

    String anchorOpen = "  <a href='" + linkUrl + "' data-ajax='false'>";
    String imgTag = "    <img src='" + imgUrl + "' alt='App Icon' />";
    return "<span>" + anchorOpen + resText + "  </a></span>"
        + "<div>" + anchorOpen + imgTag + "  </a></div>";
  }

  /**
   * Goes one app number down, to the easier level: level 3 gives 5-3=2, and jlpt is recomputed
   * from the clamped number as 6-2=4 so the text matches the link. Level 5 would give 0, clamped
   * to 1.
   */
  public String resTryPrevLevel(Context context) {
    Integer appNum = 5 - getJlptLevel();
    if (appNum > 5) appNum = 5;
    if (appNum < 1) appNum = 1;
    Integer jlpt = 6 - appNum;
    String linkUrl = "market://details?id=net.garrario.android.nihongo" + appNum.toString();
    if (appNum.equals(5)) linkUrl += ".paid";
    final String imgUrl = "res/app_nihongo" + appNum.toString() + "_round.png";

    String resText = context.getString(R.string.resTryPrevLevel);
    resText = resText.replace("${num}", appNum.toString());
    resText = resText.replace("${jlpt}", jlpt.toString());

    String anchorOpen = "  <a href='" + linkUrl + "' data-ajax='false'>";
    String imgTag = "    <img src='" + imgUrl + "' alt='App Icon' />";
    return "<span>" + anchorOpen + resText + "  </a></span>"
        + "<div>" + anchorOpen + imgTag + "  </a></div>";
  }

  public String resVisitBlog(Context context) {
    String linkUrl = "http://www.nihongonoki.com/blog/";
    String anchorOpen = "  <a href='" + linkUrl + "' data-ajax='false'>";
    String resText = context.getString(R.string.resVisitBlog);
    return "<span>" + anchorOpen + resText + "  </a></span>" + "<div>" + anchorOpen
        + "    <img src='res/app_nihongonoki_round.png' alt='Icon' />"
        + "  </a></div>";
  }

  // ================================ Other App Recommendations
  public String getHouseAppLink(Context context) {
    // The cast requires the context to be a BrowserActivity; any other context throws
    // ClassCastException.
    BrowserActivity activity = (BrowserActivity) context;
    // Same next-level choice as resTryNestLevel but through getAppNum: level 3 gives 4, and level
    // 1 gives 6, clamped to 5 with the .paid suffix.
    Integer appNum = getAppNum() + 1;
    if (appNum > 5) appNum = 5;
    if (appNum < 1) appNum = 1;
    // After clamping the string has exactly one digit, so charAt(0) maps it to the full-width
    // digit at 0xff10 plus that digit, e.g. 4 becomes U+FF14.
    String appNumStr = appNum.toString();
    String linkUrl = "market://details?id=net.garrario.android.nihongo" + appNumStr;
    if (appNum.equals(5)) linkUrl += ".paid";
    // Full-width digit for the app number
    String appText = "\u5b66\u307c\u3046 \u306b\u307b\u3093\u3054" + (char) (0xff10 + (appNumStr.charAt(0) - '0'));
    // Uses the plain icon file rather than the _round variant the res* methods use.
    String imgUrl = "res/app_nihongo" + appNumStr + ".png";

    // The activity builds the markup, so this item matches the AppCCloud items in the same list.
    return activity.makeAppListItem(appText, imgUrl, linkUrl, "house_app_link");
  }
}
