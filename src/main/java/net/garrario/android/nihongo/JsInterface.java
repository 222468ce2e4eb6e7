/*
 * Exposes string getters to JavaScript running in the WebView, giving the page UI text from
 * Android string resources, promotional and result text plus an app list from the app config, the
 * data location, and a language code from the device locale. The config object is fetched once at
 * construction and reused by every config-backed method. Methods marked @JavascriptInterface are
 * called on a WebView background thread, not the UI thread.
 */
package net.garrario.android.nihongo;

import android.webkit.JavascriptInterface;

import java.util.Locale;

public class JsInterface {
	private final BrowserActivity activity;
	private final AppConfigBase config;
	
	JsInterface(final BrowserActivity activity) {
		this.activity = activity;
		this.config = Reflector.getAppConfig();
	}

	/**
	 * Each res* getter passes the activity as context to the config and returns its string
	 * unchanged.
	 */
	@JavascriptInterface
    public String resTryNestLevel() {
		return config.resTryNestLevel(activity);
	}
	
	@JavascriptInterface
    public String resTryPrevLevel() {
		return config.resTryPrevLevel(activity);
	}
	
	@JavascriptInterface
    public String resTryJapaneseWords() {
		return config.resTryJapaneseWords(activity);
	}
	

	@JavascriptInterface
    public String resTryPaidVersion() {
		return config.resTryPaidVersion(activity);
	}
	
	@JavascriptInterface
    public String resTryJapaneseQuiz() {
		return config.resTryJapaneseQuiz(activity);
	}
	
	@JavascriptInterface
    public String resPerfect() {
		return config.resVisitBlog(activity);
	}
	
	@JavascriptInterface
    public String resVisitBlog() {
		return config.resVisitBlog(activity);
	}
	
	@JavascriptInterface
    public String resEnjoyGame() {
		return config.resVisitBlog(activity);
	}
	
	/**
	 * Maps the default locale to one of five codes: "ja", "ko", "zh_cn", "zh_tw", or "en" for
	 * every other language.
	 */
	@JavascriptInterface
	public String getLanguage() {
		String result = "en";
		final Locale locale = Locale.getDefault();
		final String language = locale.getLanguage();
		if(language!=null) {
			// A fixed locale keeps lower-casing independent of the device's own casing rules.
			final String lcLanguage = language.toLowerCase(Locale.JAPAN);
			if(lcLanguage.startsWith("ja")) {
				result = "ja";
			} else if(lcLanguage.startsWith("ko")) {
				result = "ko";
			} else if(lcLanguage.startsWith("zh")) {
				// Chinese defaults to simplified; only Taiwan or Hong Kong switches it, e.g. zh-TW
				// gives "zh_tw", zh-CN or zh-SG gives "zh_cn".
				result = "zh_cn";
				final String country = locale.getCountry();
				if(country!=null) {
					if(country.equalsIgnoreCase("TW") || country.equalsIgnoreCase("HK")) {
						result = "zh_tw";
					}
				}
			}
		}
		return result;
	}
	
	@JavascriptInterface
	public String dataUrl() {
		return config.getDataUriStr();
	}
	
	@JavascriptInterface
	public String title() {
		return activity.getString(R.string.app_name);
	}
	
	@JavascriptInterface
	public String txtCorrect() {
		return activity.getString(R.string.txt_correct);
	}
	
	@JavascriptInterface
	public String txtWrong() {
		return activity.getString(R.string.txt_wrond);
	}
	
	@JavascriptInterface
	public String txtNextQuiz() {
		return activity.getString(R.string.txt_next_quiz);
	}
	
	@JavascriptInterface
	public String txtResult() {
		return activity.getString(R.string.txt_result);
	}
	
	@JavascriptInterface
	public String txtBackQuiz() {
		return activity.getString(R.string.txt_back_quiz);
	}
	
	@JavascriptInterface
	public String txtSendQuiz() {
		return activity.getString(R.string.txt_send_quiz);
	}
	
	
	@JavascriptInterface
	public String txtMenu() {
		return activity.getString(R.string.txt_menu);
	}
	
	@JavascriptInterface
	public String resultTmpl() {
		return activity.getString(R.string.resultTmpl);
	}
	
	@JavascriptInterface
	public String resultMsg() {
		return config.getResultMsg(activity);
	}
	
	@JavascriptInterface
	public String appList() {
		return config.getAppList(activity);
	}
}
