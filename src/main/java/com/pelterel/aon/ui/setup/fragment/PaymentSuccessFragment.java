/*
 * Shows the confirmation screen after a payment and tells the host PaymentSuccessListener when the
 * user taps the button. Each of the three factories fills a different set of arguments, onCreate
 * copies them into fields, and setView picks one of three layouts from those fields. First-time
 * direct deduction shows an HTML message with the balance, a day-to-year upgrade shows a text
 * message with the ecr value, and every other case shows a message chosen by the application's
 * service type.
 */
package com.pelterel.aon.ui.setup.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.pelterel.aon.AonApplication;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.setup.listener.PaymentSuccessListener;

public class PaymentSuccessFragment extends CommonFragment {
    private PaymentSuccessListener mListener;

    /**
     * Set by the first factory; when true, setView shows the HTML message and ignores the upgrade
     * flag.
     */
    private boolean mIsByFirstTimeDirectlyDeduct = false;
    private String mLatestBalance = "";
    private String mEcr = "";
    private TextView mDesc1Text;
    private TextView mDesc2Text;
    private Button mNextBtn;
    /**
     * Set only by getInstanceForD2YUpgrade, which also turns the first-time flag off so setView
     * reaches the upgrade branch.
     */
    private boolean mIsD2YUpgrade = false; // using for display plan & success message in upgrade year plan case

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (PaymentSuccessListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SetupSuccessListener");
        }
    }

    public static PaymentSuccessFragment getInstance(boolean byFirstTimeDirectlyDeduct, String balance, String ecr) {
        PaymentSuccessFragment fragment = new PaymentSuccessFragment();
        Bundle args = new Bundle();
        args.putBoolean("by1stDirectlyDeduct", byFirstTimeDirectlyDeduct);
        args.putString("latestBalance", balance);
        args.putString("ecr", ecr);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Leaves the fragment without arguments, so onCreate keeps the field defaults and setView
     * takes the service-type branch with an empty ecr.
     */
    public static PaymentSuccessFragment getInstance() {
        PaymentSuccessFragment fragment = new PaymentSuccessFragment();
        return fragment;
    }

    public static PaymentSuccessFragment getInstanceForD2YUpgrade(String ecr) {
        PaymentSuccessFragment fragment = new PaymentSuccessFragment();
        Bundle args = new Bundle();
        args.putBoolean("by1stDirectlyDeduct", false);// No 1stDirectlyDeduct case
        args.putBoolean("d2yUpgrade", true);
        args.putString("latestBalance", ""); // No balance required
        args.putString("ecr", ecr);// Require ecr
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInstance() creates the fragment without arguments; keep the defaults then
        if (getArguments() == null) {
            return;
        }
        mIsByFirstTimeDirectlyDeduct = getArguments().getBoolean("by1stDirectlyDeduct", false);
        // Bundle.getString with a default returns the default for a missing key and for a key
        // holding null, so these fields are never null afterwards.
        mLatestBalance = getArguments().getString("latestBalance", "");
        mEcr = getArguments().getString("ecr", "");
        mIsD2YUpgrade = getArguments().getBoolean("d2yUpgrade", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payment_success, container, false);
        if (isAppKilled()) {
            return rootView;
        }
        mDesc1Text = (TextView) rootView.findViewById(R.id.payment_success_desc1_text);
        mDesc2Text = (TextView) rootView.findViewById(R.id.payment_success_desc2_text);
        mNextBtn = (Button) rootView.findViewById(R.id.payment_success_next);
        setView(rootView);
        return rootView;
    }

    private void setView(View view) {
        // The flags are checked in order: first-time deduction before upgrade, and the
        // service-type message only when both are false.
        if(mIsByFirstTimeDirectlyDeduct) {
            view.findViewById(R.id.payment_success_text_layout).setVisibility(View.GONE);
            WebView webView = (WebView) view.findViewById(R.id.payment_success_webview);
            webView.setVisibility(View.VISIBLE);
            webView.setWebViewClient(new WebClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setBackgroundColor(0x00000000);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Every "_AMOUNT_" placeholder is replaced by the balance from the arguments;
            // getInstance(true, "120", ecr) shows "120" in each placeholder.
            String url = mApplication.getStringByApp(R.array.msg_payment_firstTimePayByAcct_success)
                    .replace("_AMOUNT_", mLatestBalance);
            webView.loadDataWithBaseURL("", url, "text/html", "UTF-8", "");
        }
        else if(mIsD2YUpgrade) {//only for upgrade year plan, client side is going to display plan name & success message.
        	StringBuilder sb = new StringBuilder(mApplication.getStringByApp(R.array.msg_setting_upgradeYearPlanSuccess));
        	String msg = sb.toString().replace("_ECR_", mEcr);
            mDesc1Text.setText(msg);
            // An empty ecr replaces the message just set with the variant that has no ecr in it.
            if(mEcr.equals(""))
            	mDesc1Text.setText(mApplication.getStringByApp(R.array.msg_setting_upgradeYearPlanSuccess_no_ecr));
        }
        else {
            // A null service type, or any type other than Ottr, Ottc or Post, falls through to the
            // payment-success label with "_ECR_" replaced by mEcr, which may be empty.
            if(mApplication.getServiceType() != null && (mApplication.getServiceType() == AonApplication.ServiceType.Ottr || mApplication.getServiceType() == AonApplication.ServiceType.Ottc || mApplication.getServiceType() == AonApplication.ServiceType.Post)){
                 mDesc1Text.setText(mApplication.getStringByApp(R.array.msg_payment_subscribed_desc));
             } else {
                 StringBuilder sb = new StringBuilder(mApplication.getStringByApp(R.array.label_payment_success));
                 String msg = sb.toString().replace("_ECR_", mEcr);
                 mDesc1Text.setText(msg);
             }
        }

        mNextBtn.setText(mApplication.getStringByApp(R.array.btn_next));
        // The upgrade case overrides the "Next" label set just above with "OK"; the click action
        // is the same in every case.
        if(mIsD2YUpgrade)
            mNextBtn.setText(mApplication.getStringByApp(R.array.btn_ok));
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each layout ends in the same callback, so the host decides what follows without
                // knowing which message was shown.
                mListener.onPaymentSuccess();
            }
        });
    }

    
    class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any link tapped in the HTML message opens in an outside app through ACTION_VIEW, and
            // returning true keeps the WebView on the message.
            Intent browserIntent = new Intent();
            browserIntent.setAction(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            mActivity.startActivity(browserIntent);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

}
