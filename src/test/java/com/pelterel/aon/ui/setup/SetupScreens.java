/*
 * Static helpers that read and drive the setup activities' fragments, alerts and web views through
 * the support FragmentManager and Robolectric shadows. The private constructor keeps the class
 * from being instantiated.
 */
package com.pelterel.aon.ui.setup;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.FragmentTags;

/** What the setup screens show and what their web pages open, for the trial and number tests. */
final class SetupScreens {
	private SetupScreens() {
	}

	/** The web app page opens a command URL, as its page script would. */
	static void open(WebappActivity page, String url) {
		WebView webview = page.findViewById(R.id.webview);
		// Calls the app's WebViewClient directly, so the URL goes through the app's own handling
		// without anything being loaded.
		shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, url);
	}

	/** The screen in the activity's content container, or null. */
	static Fragment content(FragmentActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
	}

	/** The message of the alert the activity shows, or null. */
	static String alert(FragmentActivity a) {
		Fragment f = a.getSupportFragmentManager().findFragmentByTag(FragmentTags.AlertDialog.name());
		// A fragment found by tag but not added counts as no alert. The message comes from the
		// fragment's arguments under msg.
		return f == null || !f.isAdded() ? null : f.getArguments().getString("msg");
	}

	/** Presses a button (DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE) of the alert shown. */
	static void press(FragmentActivity a, int which) {
		// An alert must be showing; with none, f is null and the call fails.
		DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(FragmentTags.AlertDialog.name());
		((AlertDialog) f.getDialog()).getButton(which).performClick();
	}

	/** The HTML a web view was last given to show, or "". */
	static String page(android.view.View webview) {
		// Only loadDataWithBaseURL is seen, so a page shown through loadUrl also gives "".
		org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL d = shadowOf((WebView) webview).getLastLoadDataWithBaseURL();
		return d == null ? "" : d.data;
	}
}
