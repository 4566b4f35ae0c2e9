/*
 * Static view helpers. isFastClick keeps a single process-wide timestamp, so all callers share the
 * same 500 ms window.
 */
package com.galberio.citymanager.utils;

import android.webkit.WebView;

/**
 * View helpers: double-click guard and HTML content in a WebView.
 */
public class ViewUtil {
	private static long lastClickTime = 0;

	/**
	 * True when the previous accepted click was less than 500 ms ago; only accepted clicks move
	 * the reference time.
	 */
	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		// Clicks at t, t+300 and t+600 give false, true and false: the rejected click at t+300
		// does not move lastClickTime.
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static void loadWebViewContent(WebView webView, String content) {
		webView.loadDataWithBaseURL(null, HtmlUtil.toHtml(content), "text/html", "utf-8", null);
	}
}
