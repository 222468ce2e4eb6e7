/*
 * Builds the app's AppConfigBase by reflection, through the no-argument constructor of a class
 * named only as a string. The instance is cached in a static field, and any failure to find or
 * construct the class surfaces as IllegalStateException.
 */
package net.garrario.android.nihongo;

public class Reflector {
  private static final String APP_CONFIG_CLASS = "net.garrario.android.config.AppConfig";
  private static AppConfigBase appConfig;

  /** The app's config, loaded by its class name once and shared by every caller. */
  public static synchronized AppConfigBase getAppConfig() {
    // Because the method is synchronized, two threads cannot each build a config, so every caller
    // gets the same object.
    if (appConfig == null) {
      try {
        appConfig = (AppConfigBase) Class.forName(APP_CONFIG_CLASS).getDeclaredConstructor()
            .newInstance();
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot load " + APP_CONFIG_CLASS, e);
      }
    }
    return appConfig;
  }
}
