/*
 * Holds one WebView for the activity's lifetime. onCreate either finishes at once or loads the
 * page, and onBackPressed uses the view only if it was created.
 */
package com.pelterel.aon.ui.comm.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelterel.aon.R;
import com.priretec.vakalibrary.LogManager;

/**
 * In-app browser for a notice push: shows the page in the "url" extra. Links open in the same
 * view, and Back goes back through the pages before it closes the screen.
 */
public class WebViewActivity extends CommonActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mIsKilledApp) {
			return;
		}
		setContentView(R.layout.activity_webview);
		String url = getIntent().getStringExtra("url");
		LogManager.i("WebViewActivity", "url:" + url);
		// Nothing to show without a page.
		if (url == null || url.equals("")) {
			finish();
			return;
		}
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// Without a client set, a tapped link would be handed to an outside browser instead of
		// loading here.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// mWebView stays null when onCreate returned early, so Back then falls straight to the
		// default close.
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return;
		}
		super.onBackPressed();
	}
}
