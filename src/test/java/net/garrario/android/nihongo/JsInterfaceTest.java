/*
 * Checks the values the JavaScript bridge hands the page: string resources, the data URL, and the
 * level-three HTML snippets that link to the next and previous levels and to the paid version. It
 * also checks the app list, with its built-in link and the hidden App-C placeholder, and the
 * language code taken from the default locale. Every image the snippets name is opened from the
 * assets, so a renamed or missing file fails here.
 */
package net.garrario.android.nihongo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class JsInterfaceTest extends ActivityTestBase {
  @Test
  public void bridgeGivesLabelsAndLevelThreeRecommendations() throws Exception {
    assertEquals(activity.getString(R.string.app_name), bridge().title());
    assertEquals(activity.getString(R.string.txt_wrond), bridge().txtWrong());
    assertEquals(activity.getString(R.string.resultTmpl), bridge().resultTmpl());
    assertEquals("http://www.nihongonoki.com/study/jlpt/n3/data/lite?ts=", bridge().dataUrl());
    String next = bridge().resultMsg();
    assertTrue(next.contains("'market://details?id=net.garrario.android.nihongo4'")
        && next.contains(activity.getString(R.string.resTryNestLevel)));
    assertTrue(bridge().resTryPaidVersion().contains(">Get all quizzes of JLPT N3 in app 3  </a>"));
    assertTrue(bridge().resTryPrevLevel().contains(">Review JLPT N4 with app 2  </a>"));
    String appList = bridge().appList();
    // The house link comes first and is followed by the hidden placeholder that the App-C script
    // later replaces.
    assertTrue(appList.contains("<li id='house_app_link' class='applink' data-icon='false'>"
        + "<a href='market://details?id=net.garrario.android.nihongo4' target='_blank'>"
        + "<img src='res/app_nihongo4.png' />\u5b66\u307c\u3046 \u306b\u307b\u3093\u3054\uff14</a></li>"
        + "<li id='qp_appc_link_1' style='display: none;'/>"));
    String html = appList + next + bridge().resTryPaidVersion() + bridge().resTryPrevLevel()
        + bridge().resTryJapaneseWords() + bridge().resTryJapaneseQuiz() + bridge().resVisitBlog();
    // Each src='res/...' must open under the www/ assets; open throws when a file is missing.
    // There are exactly 7 images in all.
    Matcher image = Pattern.compile("src='(res/[^']+)'").matcher(html);
    int images = 0;
    while (image.find()) {
      activity.getAssets().open("www/" + image.group(1)).close();
      images++;
    }
    assertEquals(7, images);
  }

  @Test
  public void languageFollowsLocaleWithTaiwanAndHongKongAsTraditionalChinese() {
    // The default locale is global to the JVM, so it is restored in finally for later tests.
    Locale saved = Locale.getDefault();
    // Each case is language, country, expected code. Chinese with no country gives zh_cn, TW and
    // HK give zh_tw, and an unsupported language such as fr falls back to en.
    String[][] cases = {{"ja", "JP", "ja"}, {"ko", "KR", "ko"}, {"zh", "CN", "zh_cn"},
        {"zh", "", "zh_cn"}, {"zh", "TW", "zh_tw"}, {"zh", "HK", "zh_tw"}, {"fr", "FR", "en"}};
    try {
      for (String[] c : cases) {
        Locale.setDefault(new Locale(c[0], c[1]));
        assertEquals(c[2], bridge().getLanguage());
      }
    } finally {
      Locale.setDefault(saved);
    }
  }
}
