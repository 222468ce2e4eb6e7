/*
 * Configures the app for JLPT level 3 and gives it a lite key name and a lite data URI in place of
 * the base settings.
 */
package net.garrario.android.config;

import net.garrario.android.nihongo.AppConfigBase;

public class AppConfig extends AppConfigBase {
  @Override
  public Integer getJlptLevel() {
    return 3;
  }

  @Override
  public String getKeyName() {
    return "android_appc_nihongo" + getAppNum().toString() + "_lite";
  }

  @Override
  public String getDataUriStr() {
    return "http://www.nihongonoki.com/study/jlpt/n3/data/lite?ts=";
  }
}
