/*
 * Hands a URL straight to the web view's registered client, as a page navigation would, then idles
 * the run so the command's effects are done before the caller asserts.
 */
package com.pelterel.aon.ui.setup;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.pelterel.aon.AppRun;

/** Plays a web app page: the page navigates to a URL, which the web view hands to its client. */
final class WebBridge {
	private WebBridge() {
	}

	/** Returns whether the app took the URL as a command (the web view then does not load it). */
	static boolean open(AppRun run, WebView page, String url) {
		boolean taken = shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
		run.idle();
		return taken;
	}
}
