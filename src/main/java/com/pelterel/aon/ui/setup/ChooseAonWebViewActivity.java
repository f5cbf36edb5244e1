/*
 * Shows a web page in a WebView where the user picks an AON and ends the activity with a success
 * or cancelled result. The page URL is the language-specific base URL plus two URL-encoded
 * callback addresses and the "pn" intent extra passed through AddOnCrypt.encrypt. Each navigation
 * and page start is checked against the callback addresses. The first match calls onChoseAON,
 * which sets the result once and finishes. Pressing back walks the web history first and only then
 * finishes with RESULT_OK.
 */
package com.pelterel.aon.ui.setup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelterel.aon.R;
import com.pelterel.aon.config.AonApi;
import com.pelterel.aon.config.Debug;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.LogManager;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import smt.AddOnCrypt;

public class ChooseAonWebViewActivity extends CommonActivity {
	private final static String TAG = "ChooseAonWebViewActivity";

	private WebView mWebView;
	private String mPrimaryNumber;
	/**
	 * Set by the first onChoseAON call so that later callback matches, for example the same URL
	 * seen in both shouldOverrideUrlLoading and onPageStarted, do not set the result or finish
	 * again.
	 */
	private boolean mIsDone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_aon_webview);
		Intent intent = getIntent();
		mPrimaryNumber = intent.getStringExtra("pn");
		setWebView();
	}

	@Override
	public void onBackPressed() {
		// Back steps through pages the user opened inside the WebView before it leaves the
		// activity.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	private void setWebView() {
		String aonSuccess = "http://chooseAonCallBack.html";
		String aonFail = "http://chooseAonCallBackFail.html";

		mWebView = (WebView) findViewById(R.id.choose_aon_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);

		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				LogManager.i(TAG, "shouldOverrideUrlLoading:"+url);
				// runOnce records whether the URL matched a callback at all, and isSucess picks
				// which result onChoseAON reports.
				boolean runOnce = false;
				boolean isSucess = false;

				String authority = "";

				try {
					URL url1 = new URL(url);
					// If the URL cannot be parsed, authority stays "", so only the substring
					// checks further down can match.
					authority = url1.getAuthority();
					LogManager.i(TAG, "shouldOverrideUrlLoading path:"+url1.getPath());
					LogManager.i(TAG, "shouldOverrideUrlLoading authority:"+url1.getAuthority());

				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

				// The exact-authority checks come first and also accept a trailing slash in either
				// case.
				if (authority.equalsIgnoreCase("chooseAonCallBack.html")) {
					isSucess = true;
					runOnce = true;
				} else if (authority.equalsIgnoreCase("chooseAonCallBackFail.html")) {
					isSucess = false;
					runOnce = true;
				} else if (authority.equalsIgnoreCase("chooseAonCallBack.html/")) {
					isSucess = true;
					runOnce = true;
				} else if (authority.equalsIgnoreCase("chooseAonCallBackFail.html/")) {
					isSucess = false;
					runOnce = true;
				} else if (url.contains("http://chooseAonCallBack.html") ||
						url.contains("https://chooseAonCallBack.html")) {
					// The substring match is skipped when the URL only carries the success address
					// as an unencoded callback_url_success parameter, so passing the address along
					// is not read as a result.
					if (!url.contains("callback_url_success=http://chooseAonCallBack.html")) {
						runOnce = true;
						isSucess = true;
					}
				} else if (url.contains("http://chooseAonCallBackFail.html") ||
						url.contains("https://chooseAonCallBackFail.html")) {
					// The same exclusion applies to the fail address when it appears as an
					// unencoded callback_url_fail parameter.
					if (!url.contains("callback_url_fail=http://chooseAonCallBackFail.html")) {
						runOnce = true;
						isSucess = false;
					}
				}

				if (runOnce) {
					onChoseAON(isSucess);
				}

				// The default is returned, so the WebView goes on loading. The activity ends
				// through onChoseAON.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				LogManager.i(TAG, "onPageStarted:" + url);
				
				// This repeats the same matching when a page starts loading, which also covers
				// URLs loaded directly with loadUrl, such as the dummy callback below.
				boolean runOnce = false;
				boolean isSucess = false;
				
				String authority = "";
				
				try {
					URL url1 = new URL(url);
					authority = url1.getAuthority();
					LogManager.i(TAG, "onPageStarted path:" + url1.getPath());
					LogManager.i(TAG, "onPageStarted authority:" + url1.getAuthority());
					
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				
				if (authority.equalsIgnoreCase("chooseAonCallBack.html")) {
					isSucess = true;
					runOnce = true;
				} else if (authority.equalsIgnoreCase("chooseAonCallBackFail.html")) {
					isSucess = false;
					runOnce = true;
				} else if (authority.equalsIgnoreCase("chooseAonCallBack.html/")) {
					isSucess = true;
					runOnce = true;
				} else if (authority.equalsIgnoreCase("chooseAonCallBackFail.html/")) {
					isSucess = false;
					runOnce = true;
				} else if (url.contains("http://chooseAonCallBack.html") ||
						url.contains("https://chooseAonCallBack.html")) {
					if (!url.contains("callback_url_success=http://chooseAonCallBack.html")) {
						runOnce = true;
						isSucess = true;
					}
				} else if (url.contains("http://chooseAonCallBackFail.html") ||
						url.contains("https://chooseAonCallBackFail.html")) {
					if (!url.contains("callback_url_fail=http://chooseAonCallBackFail.html")) {
						runOnce = true;
						isSucess = false;
					}
				}

				if (runOnce) {
					onChoseAON(isSucess);
				}
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

			}
		});

		String aonURL = "";
		// Only Chinese selects the Chinese page. Every other language gets the English one.
		if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
			aonURL = AonApi.URL_CHOOSE_AON_CHI;
		} else {
			aonURL = AonApi.URL_CHOOSE_AON_ENG;
		}

		try {
			aonSuccess = URLEncoder.encode(aonSuccess, "UTF-8");
			aonFail = URLEncoder.encode(aonFail, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The appended text starts with "&", which fits a base URL that already holds a query
		// string.
		aonURL += "&callback_url_success="+aonSuccess+"&callback_url_fail="+aonFail+"&mobileno="+ AddOnCrypt.encrypt(mPrimaryNumber);

		// In dummy mode the success callback address is loaded directly, so onPageStarted reports
		// success without contacting the AON page.
		if (Debug.DEBUG_USE_DUMMY_API) {
			aonURL = "http://chooseAonCallBack.html";
		}
		mWebView.loadUrl(aonURL);
	}

	private void onChoseAON(boolean isSuccess) {
		LogManager.i(TAG, "onChoseAON");
		if (mIsDone)
			return;
		mIsDone = true;
		// A success flag maps to RESULT_CHOSE_AON and a fail flag to RESULT_CHOOSE_AON_CANCELLED,
		// both defined in AddAonActivity.
		setResult(isSuccess ? AddAonActivity.RESULT_CHOSE_AON : AddAonActivity.RESULT_CHOOSE_AON_CANCELLED);
		finish();
	}
	
}
