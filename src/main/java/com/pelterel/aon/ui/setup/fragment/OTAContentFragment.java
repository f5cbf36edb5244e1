/*
 * Shows HTML content, fetched from one of two URLs chosen by the app language, in a web view, with
 * a confirm button that reports the fragment's tag to the host. getInstance packs the URLs, a
 * string resource id for the button, the tag and an optional duration into arguments that onCreate
 * unpacks. onCreateView requests the page text through ApiCoordinator and writes the result into
 * the web view. For the "codeOK" tag it also installs a client that fills in the element with id
 * duration after a page loads. changeLanguage reloads the URL for the new language and refreshes
 * the button text.
 */
package com.pelterel.aon.ui.setup.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.pelterel.aon.AonErrorCode;
import com.pelterel.aon.R;
import com.pelterel.aon.logic.common.CommonApiCallback;
import com.pelterel.aon.ui.comm.ApiCoordinator;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.setup.listener.OTAContentListener;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.LogManager;

import java.util.ArrayList;

public class OTAContentFragment extends CommonFragment {

    private WebView mWebview;
    private OTAContentListener mListener;
    private String mUrl_eng;
    private String mUrl_chi;
    private int mBtnTextId;
    private String mTag;
    private String mDuration;

    /**
     * Builds the fragment without a duration, so onCreate reads a null duration.
     */
    public static OTAContentFragment getInstance(String url_eng, String url_chi, int mbtnTextId, String tag) {
        OTAContentFragment fragment = new OTAContentFragment();
        Bundle b = new Bundle();
        b.putString("url_eng", url_eng);
        b.putString("url_chi", url_chi);
        b.putInt("btnTextId", mbtnTextId);
        b.putString("tag", tag);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Variant that carries a duration to fill in; only the "codeOK" tag makes use of it.
     */
    public static OTAContentFragment getInstance(String url_eng, String url_chi, int mbtnTextId, String tag, String duration) {
        OTAContentFragment fragment = new OTAContentFragment();
        Bundle b = new Bundle();
        b.putString("url_eng", url_eng);
        b.putString("url_chi", url_chi);
        b.putInt("btnTextId", mbtnTextId);
        b.putString("tag", tag);
        b.putString("duration", duration);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment came from getInstance; without arguments getArguments() returns
        // null and this line throws.
        mUrl_eng = getArguments().getString("url_eng");
        mUrl_chi = getArguments().getString("url_chi");
        mBtnTextId = getArguments().getInt("btnTextId");
        mTag = getArguments().getString("tag");
        mDuration = getArguments().getString("duration");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OTAContentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OTAContentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ota_content, container, false);

        mWebview = (WebView) view.findViewById(R.id.ota_content_webview);
        LogManager.i("OTAContentFragment", "mUrl_eng:" + mUrl_eng);

        // Chinese selects the Chinese URL, and every other language falls back to the English one.
        String url_item = mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese ? mUrl_chi : mUrl_eng;

        // The page body is fetched as text through ApiCoordinator as a single task with an empty
        // parameter list, instead of being loaded by the web view itself.
        ApiCoordinator.getInstance(getContext()).callApiGet(
                url_item,
                AonErrorCode.KeyApi.proxy_getServiceStatus,
                new ArrayList<>(),
                ApiCoordinator.TaskType.SingleTask,
                new CommonApiCallback() {
                    @Override
                    public void onPreCallApi() {

                    }

                    @Override
                    public void onPostCallApi() {

                    }

                    @Override
                    public void successCallback(Object obj) {
                        // The success result is cast to String and loaded with a null base URL, so
                        // relative links in the HTML have no base to resolve against.
                        String str = (String) obj;
                        mWebview.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);

                    }

                    @Override
                    public void failCallback(CommonApiCallback.ErrorType type, String message) {

                    }
                },
                0L);

        // mTag must be non-null here; the duration hook is installed only for "codeOK", once each
        // time the view is created.
        if (mTag.equals("codeOK")) {
            replaceDuration(mWebview, mDuration);
        }

        Button btn = (Button) view.findViewById(R.id.ota_content_confirm_next);
        // mBtnTextId is a resource id that getStringByApp resolves for the current language.
        btn.setText(mApplication.getStringByApp(mBtnTextId));

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onOTAContentConfirm(mTag);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void changeLanguage(AppLanguageInterface.AppLanguage language) {
        super.changeLanguage(language);
        // On a language switch the web view loads the URL directly rather than through
        // ApiCoordinator; if the "codeOK" client is installed, the duration is filled in again
        // after that page finishes.
        if (mWebview != null)
            mWebview.loadUrl(mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese ? mUrl_chi : mUrl_eng);
        View view = getView();
        // Before onCreateView or after the view is destroyed there is no button to relabel.
        if (view == null) return;

        Button btn = (Button) view.findViewById(R.id.ota_content_confirm_next);
        btn.setText(mApplication.getStringByApp(mBtnTextId));
    }

    private void replaceDuration(WebView webView, String duration) {
        // JavaScript must be enabled for the javascript: URL run in onPageFinished to take effect.
        webView.getSettings().setJavaScriptEnabled(true);
        // Escape the value so it stays inside the JavaScript string literal
        String safeDuration = String.valueOf(duration).replace("\\", "\\\\").replace("\"", "\\\"");
        // For a duration of "30", the script sets the duration element's text to 30; a null
        // duration becomes the text null through String.valueOf.
        final String replaceText = "javascript:document.getElementById(\"duration\").textContent=\"" + safeDuration + "\";";
        // This client only logs JavaScript alert messages and keeps the default alert handling.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                LogManager.i("onJsAlert", message);
                return super.onJsAlert(view, url, message, result);
            }
        });
        // Running the script in onPageFinished waits until the page, and so the duration element,
        // has loaded; it runs after every page this web view finishes.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.loadUrl(replaceText);
            }
        });
    }

}
