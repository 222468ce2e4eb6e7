/*
 * Intercepts navigation in the activity's WebView and routes each URL by its form: share links
 * become a plain-text send intent built from the link's query parameters, configured link
 * substrings open in an outside app, two custom intent prefixes trigger activity actions, and
 * local file pages load normally after the activity is asked to try an interstitial. Page start,
 * finish and load errors are forwarded to the activity, and a load error is reported to it as a
 * finished page.
 */
package net.garrario.android.nihongo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowserViewClient extends WebViewClient {
	private final BrowserActivity activity;

	public BrowserViewClient(BrowserActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Returns the URL-decoded value of the first parameter named paramName, or "" when it is
	 * absent; e.g. "name" in "...share?pk=7&name=a%20b" gives "a b".
	 */
	private String getUrlParam(final String paramName, final String urlStr) {
        // The parameter must follow '?' or '&', so "pk" doesn't match "xpk="; the value runs up to
        // the next '?' or '&'. The name goes into the regex unescaped.
        final Pattern regex = Pattern.compile(String.format("[?&]%s=([^?&]*)", paramName));
        final Matcher matcher = regex.matcher(urlStr);
        if(matcher.find()) {
        	String encoded = matcher.group(1);
        	try {
        		// A malformed percent escape throws IllegalArgumentException, which isn't caught
        		// here and reaches the caller.
        		return URLDecoder.decode(encoded, "UTF-8");
        	} catch (UnsupportedEncodingException e) {
        	}
        }
        return "";
	}
	
	/**
	 * Builds the share body from the "description" and "pk" parameters, filling the config's
	 * format string with the text first and pk second.
	 */
	private String createShareText(final String urlStr) {
		final String pk = getUrlParam("pk", urlStr);
		final String description = getUrlParam("description", urlStr);
		String shareText = String.format("Q: %s", description);
		// The "Q: " prefix counts toward the cap, so with a cap of 113 at most 110 characters of
		// description survive.
		if(shareText.length()>Prefs.MAX_SHARE_TEXT_LENGTH) {
			shareText = shareText.substring(0, Prefs.MAX_SHARE_TEXT_LENGTH);
		}
		return String.format(Reflector.getAppConfig().getShareTextFormat(), shareText, pk);
	}
	
	/**
	 * Substring match, not prefix match; an empty array gives false.
	 */
	private boolean strContainsOneOf(final String[] elements, final String str) {
		boolean result = false;
		for(String element : elements) {
			if(str.contains(element)) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Returning true stops the WebView from loading the URL; false lets it load. Branches are
	 * tried in order, so a share link is handled as a share even if it also contains an
	 * external-browser substring.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(final WebView webview, final String urlStr) {
		boolean result = false;
		if(urlStr.startsWith("http://www.studysite.example/study/share")) {
			try {
				Log.d(Prefs.LOG_TAG, "shold open with external browser: " + urlStr);
				
				final String shareText = createShareText(urlStr);
				final String name = getUrlParam("name", urlStr);
				
				final Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, name);
				intent.putExtra(Intent.EXTRA_TEXT, shareText);
				activity.startActivity(intent);
			} catch (final Exception e) {
				Toast.makeText(activity, R.string.msg_operation_not_supported, Toast.LENGTH_SHORT).show();
			}
			result = true;
		} else if(strContainsOneOf(Reflector.getAppConfig().getLinksShouldOpenInExtBrowser(), urlStr)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(activity, R.string.msg_operation_not_supported, Toast.LENGTH_SHORT).show();
			}
			result = true;
		} else if (urlStr.startsWith(Prefs.INTENT_APPC1)) {
			this.activity.performAppCClick1();
			result = true;
		} else if (urlStr.startsWith(Prefs.INTENT_APPC2)) {
			this.activity.performAppCClick2();
			result = true;
		} else if (urlStr.startsWith("file://") && !urlStr.contains("#")) {
			activity.tryDisplayInterstitial();
		}
		return result;
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.onPageStarted();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.onPageFinished();
		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// Reports the page as finished so the activity's loading state ends even though the load
		// failed.
		activity.onPageFinished();
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

}
