package net.garrario.android.nihongo;

public class Prefs {
	public static final String LOG_TAG = "nihongonoki";
	public static final String JAPANESE_IME_PACKAGE_ID = "com.adamrocker.android.input.simeji";
	public static final int SHOULD_DISPLAY_INTERSTITIAL_COUNT = 4;
	/**
	 * Matched by prefix in shouldOverrideUrlLoading, which consumes the URL instead of loading it.
	 */
	public static final String INTENT_APPC1 = "intent://appc1";
	public static final String INTENT_APPC2 = "intent://appc2";
	public static final String NEW_LINE = System.getProperty("line.separator");
	public static final int CURRENT_APP_VERSION = 1;
	/**
	 * The cap covers the "Q: " prefix plus the description, not the final formatted share text.
	 */
	public static final int MAX_SHARE_TEXT_LENGTH = 113;
	
	public static class Key {
		public static final String _ENJOY_GAME_HTML = "_ENJOY_GAME_HTML";
		public static final String _APP_LIST_HTML = "_APP_LIST_HTML";
		public static final String _PERFECT_HTML = "_PERFECT_HTML";
		public static final String _APP_VERSION = "_PREF_APP_VERSION";
		public static final String _HAS_SHOWN_SHIMEJI_PROMOTE_DLG = "_HAS_SHOWN_SHIMEJI_PROMOTE_DLG";
		public static final String _SHOULD_PROMOTE_SIMEJI = "_SHOULD_PROMOTE_SIMEJI";
		public static final String _COUNT_INTERSTITIAL = "_COUNT_INTERSTITIAL";
	}
}
