/*
 * Shows a card payment page in a WebView and hands control back to PaymentActivity once the page
 * navigates to the credit-card redirect address. The URL travels through the fragment arguments
 * from getInstance, is read in onCreate and loaded by setView after inflation.
 * PaymentWebViewClient shows and hides the activity's loading dialog around page loads and, on the
 * redirect, hides the view and passes its "ecr" query value to mActivity.pciRedirectBack.
 */
package com.pelterel.aon.ui.setup.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelterel.aon.R;
import com.pelterel.aon.config.AonApi;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.setup.PaymentActivity;
import com.priretec.vakalibrary.LogManager;

import java.util.Locale;

public class PaymentFragment extends CommonFragment {
    /**
     * Appended in setView to the web view's default user agent string, so every request from the
     * payment page carries it at the end.
     */
    public static final String sWebviewUASuffix = "/AonAndroidClient";
    private PaymentActivity mActivity;

    private WebView pciWebview = null;
    private String pciUrl = null;


    /**
     * The URL goes into the arguments bundle rather than a field so it is still there when the
     * fragment is re-created.
     */
    public static PaymentFragment getInstance(String pciUrl) {
        PaymentFragment fragment = new PaymentFragment();
        Bundle args = new Bundle();
        args.putString("pciUrl", pciUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that is not a PaymentActivity fails here with a ClassCastException naming the
            // host, instead of later inside a web view callback.
            mActivity = (PaymentActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must cache PaymentActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "pciUrl" key yields an empty string, which setView then passes to loadUrl.
        pciUrl = getArguments().getString("pciUrl", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payment_pci, container, false);
        // When isAppKilled reports true the bare layout is returned, setView is skipped and
        // pciWebview stays null.
        if (isAppKilled()) {
            return rootView;
        }

        setView(rootView);

        return rootView;
    }

    private void setView(View view) {
        if(view == null)
            return;
        pciWebview =  (WebView) view.findViewById(R.id.pci_webview);
        pciWebview.getSettings().setJavaScriptEnabled(true);
        pciWebview.getSettings().setUserAgentString(pciWebview.getSettings().getUserAgentString() + sWebviewUASuffix);
        pciWebview.setWebChromeClient(new PaymentWebChromeClient());
        pciWebview.setWebViewClient(new PaymentWebViewClient());
        pciWebview.getSettings().setDomStorageEnabled(true);
        pciWebview.getSettings().setUseWideViewPort(true);
        pciWebview.getSettings().setLoadWithOverviewMode(true);
        pciWebview.getSettings().setBuiltInZoomControls(true);
        pciWebview.getSettings().setDisplayZoomControls(false);
        // Loading starts only after both clients are installed, so the first page's callbacks
        // already reach PaymentWebViewClient.
        pciWebview.loadUrl(pciUrl);
    }

    private class PaymentWebViewClient extends WebViewClient{
        String TAG = "PaymentWebViewClient";
        /**
         * While false, every finished page dismisses the loading dialog in onPageFinished.
         */
        boolean isPaymentDone = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogManager.d(TAG, "open url:" + url);
            // The URL is lowercased before the search, so the match ignores case only if
            // AonApi.SMC_CREDIT_CARD_REDIRECT is itself lowercase. For a matching URL ending in
            // "?ecr=A1" the value "A1" is passed on; without an ecr parameter null is passed.
            if(url.toLowerCase(Locale.ENGLISH).indexOf(AonApi.SMC_CREDIT_CARD_REDIRECT) >= 0) {
                //Match smc redirect first
                LogManager.e(TAG, "url match:" + url);
                String ecr = Uri.parse(url).getQueryParameter("ecr");
                view.clearHistory();
                view.setVisibility(View.GONE);
                mActivity.pciRedirectBack(ecr);
                // Returning true keeps the web view from loading the redirect URL; every other URL
                // returns false and loads normally.
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogManager.w("Payment", "onReceivedError:" + errorCode + ", " + description);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogManager.d(TAG, "onPageStarted:" + url);
            // Only page loads whose URL contains "card=" show the dialog, which the next
            // onPageFinished dismisses.
            if(url.contains("card=")) {
                mActivity.showLoadingDialog();
            }
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            LogManager.d(TAG, "onPageFinished:" + url);
            if(!isPaymentDone)
                mActivity.dismissLoadingDialog();
        }
        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        }
    }

    private class PaymentWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogManager.d("PaymentWebChromeClient", "ChromeClient progress:" + newProgress);
        }
    }
    
}
