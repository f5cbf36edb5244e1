/*
 * Hosts the plan-upgrade web page and turns navigation to fixed callback addresses into an
 * activity result. onCreate reads the pn, sn and d2yUpgrade extras, then setWebView builds the
 * page URL from percent-encoded callback addresses and encrypted numbers. Two WebViewClient hooks
 * run the same check on every URL. The first success or fail match calls onUpgradedPlan, which
 * sets TrialEndActivity's OK or CANCEL code once and finishes.
 */
package com.pelterel.aon.ui.setup;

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

public class UpgradePlanWebViewActivity extends CommonActivity {

    private WebView mWebView;

    private String mPrimaryNumber;
    private String mSecondaryNumber;
    /**
     * Guards onUpgradedPlan so that the result is set and finish runs only once, even when both
     * hooks see the same callback URL.
     */
    private boolean mIsDone = false;
    /**
     * Taken from the d2yUpgrade extra with a default of false; the TrialEndActivity launch does
     * not set it, so that launch opens the trial page.
     */
    private boolean mIsD2YUpgrade = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_aon_webview);

        mPrimaryNumber = getIntent().getStringExtra("pn");
        mSecondaryNumber = getIntent().getStringExtra("sn");
        mIsD2YUpgrade = getIntent().getBooleanExtra("d2yUpgrade", false);

        setWebView();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history. With no history left it returns RESULT_OK, which
        // matches neither code TrialEndActivity checks.
        if (mWebView.canGoBack() == true) {
            mWebView.goBack();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void setWebView() {
        mWebView = (WebView) findViewById(R.id.choose_aon_webview);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);


        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogManager.i("UpgradePlanWebViewActivity", "shouldOverrideUrlLoading:" + url);
                String path = "";
                String authority = "";
                boolean isSuccess = true;
                boolean returnBackData = false;
                try {
                    // A malformed URL leaves authority empty, so the check falls through to the
                    // substring tests.
                    URL u = new URL(url);
                    path = u.getPath();
                    authority = u.getAuthority();
                    LogManager.i("UpgradePlanWebViewActivity", "shouldOverrideUrlLoading path:" + path);
                    LogManager.i("UpgradePlanWebViewActivity", "shouldOverrideUrlLoading authority:" + authority);

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                if (authority.equalsIgnoreCase("upgradePlanCallBack.html")) {
                    returnBackData = true;
                } else if (authority.equalsIgnoreCase("upgradePlanCallBackFail.html")) {
                    returnBackData = true;
                    isSuccess = false;
                } else if (authority.equalsIgnoreCase("upgradePlanCallBack.html/")) {
                    returnBackData = true;
                } else if (authority.equalsIgnoreCase("upgradePlanCallBackFail.html/")) {
                    returnBackData = true;
                    isSuccess = false;
                } else {
                    // a callback address only passed as a query parameter is not the callback itself
                    if (url.contains("http://upgradePlanCallBack.html") || url.contains("https://upgradePlanCallBack.html")) {
                        // Only the raw, unencoded parameter form is excluded. setWebView sends the
                        // callbacks percent-encoded, so they never match the raw address inside
                        // the page's own URL.
                        if (!url.contains("callback_url_success=http://upgradePlanCallBack.html")) {
                            returnBackData = true;
                        }
                    } else if (url.contains("http://upgradePlanCallBackFail.html") || url.contains("https://upgradePlanCallBackFail.html")) {
                        if (!url.contains("callback_url_fail=http://upgradePlanCallBackFail.html")) {
                            returnBackData = true;
                        }
                    }
                }

                if (returnBackData == true) {
                    onUpgradedPlan(isSuccess);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogManager.i("UpgradePlanWebViewActivity", "onPageStarted:" + url);
                String path = "";
                String authority = "";
                boolean isSuccess = true;
                boolean returnBackData = false;
                try {
                    URL u = new URL(url);
                    path = u.getPath();
                    authority = u.getAuthority();
                    LogManager.i("UpgradePlanWebViewActivity", "onPageStarted path:" + path);
                    LogManager.i("UpgradePlanWebViewActivity", "onPageStarted authority:" + authority);

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                if (authority.equalsIgnoreCase("upgradePlanCallBack.html")) {
                    returnBackData = true;
                } else if (authority.equalsIgnoreCase("upgradePlanCallBackFail.html")) {
                    returnBackData = true;
                    isSuccess = false;
                } else if (authority.equalsIgnoreCase("upgradePlanCallBack.html/")) {
                    returnBackData = true;
                } else if (authority.equalsIgnoreCase("upgradePlanCallBackFail.html/")) {
                    returnBackData = true;
                    isSuccess = false;
                } else {
                    // a callback address only passed as a query parameter is not the callback itself
                    if (url.contains("http://upgradePlanCallBack.html") || url.contains("https://upgradePlanCallBack.html")) {
                        if (!url.contains("callback_url_success=http://upgradePlanCallBack.html")) {
                            returnBackData = true;
                        }
                    } else if (url.contains("http://upgradePlanCallBackFail.html") || url.contains("https://upgradePlanCallBackFail.html")) {
                        if (!url.contains("callback_url_fail=http://upgradePlanCallBackFail.html")) {
                            returnBackData = true;
                        }
                    }
                }

                if (returnBackData == true) {
                    onUpgradedPlan(isSuccess);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });

        String successUrlEnc = "http://upgradePlanCallBack.html";
        String failUrlEnc = "http://upgradePlanCallBackFail.html";
        try {
            successUrlEnc = URLEncoder.encode("http://upgradePlanCallBack.html", "UTF-8");
            failUrlEnc = URLEncoder.encode("http://upgradePlanCallBackFail.html", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String encryptedPNum = "";
        // Only the encrypted form of the primary number goes into the URL, as mobileno.
        encryptedPNum = AddOnCrypt.encrypt(mPrimaryNumber);
        String upgradePlanUrl = "";
        // The base URL is chosen by upgrade type and app language, English unless Chinese. The D2Y
        // variant adds lnmn with the encrypted secondary number.
        if (mIsD2YUpgrade) {
            String urlApiFullPath = AonApi.URL_UPGRADE_D2Y_ENG;
            if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
                urlApiFullPath = AonApi.URL_UPGRADE_D2Y_CHI;
            }
            // The base URLs are expected to already carry a query string, since parameters are
            // appended with '&'.
            upgradePlanUrl = urlApiFullPath + "&callback_url_success=" + successUrlEnc + "&callback_url_fail=" + failUrlEnc + "&mobileno=" + encryptedPNum
                    + "&lnmn=" + AddOnCrypt.encrypt(mSecondaryNumber);
        } else {
            String urlApiFullPath = AonApi.URL_UPGRADE_TRIAL_AON_ENG;
            if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
                urlApiFullPath = AonApi.URL_UPGRADE_TRIAL_AON_CHI;
            }
            upgradePlanUrl = urlApiFullPath + "&callback_url_success=" + successUrlEnc + "&callback_url_fail=" + failUrlEnc + "&mobileno=" + encryptedPNum;
        }
        if (Debug.DEBUG_USE_DUMMY_API) {
        }

        mWebView.loadUrl(upgradePlanUrl);
    }

    /**
     * Success maps to 321 and failure to 320, the codes TrialEndActivity checks under request 124.
     */
    private void onUpgradedPlan(boolean isSuccess) {
        LogManager.i("UpgradePlanWebViewActivity", "onUpgradedPlan isSuccess:" + isSuccess);
        if (mIsDone) {
            return;
        }
        mIsDone = true;

        if (isSuccess) {
            setResult(TrialEndActivity.RESULT_UPGRADE_TRIAL_NUMBER_OK);
        } else {
            setResult(TrialEndActivity.RESULT_UPGRADE_TRIAL_NUMBER_CANCEL);
        }

        finish();
    }
}
