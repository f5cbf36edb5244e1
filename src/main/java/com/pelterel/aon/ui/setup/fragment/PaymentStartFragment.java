/*
 * Builds the subscription start screen for a day or year plan and forwards every button and link
 * choice to the host's PaymentCallBack. getInstance stores the plan as its enum name, onCreate
 * turns it back into mType, and onCreateView looks up the views before setView fills them. setView
 * loads the plan description as an HTML string into a WebView, marks the terms and privacy labels
 * inside the agreement text as clickable spans, and wires the three buttons. Each callback gets a
 * boolean that is true only for DayPlan, so the host learns which plan the user chose.
 */
package com.pelterel.aon.ui.setup.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BulletSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.config.AonApi;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.custom.LinkSpan;
import com.pelterel.aon.ui.setup.listener.PaymentCallBack;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.LogManager;

public class PaymentStartFragment extends CommonFragment {
    /**
     * Host activity cast in onAttach; receives the link clicks and every button choice made on
     * this screen.
     */
    private PaymentCallBack mListener;

    /**
     * Null when the fragment has no arguments; every DayPlan comparison is then false, so the
     * year-plan text loads and the callbacks receive false.
     */
    private Type mType;
    private TextView mDesc1Text;
    private TextView mDesc2Text;
    private Button mNextBtn;

    public enum Type{
        DayPlan,
        YearPlan;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (PaymentCallBack) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PaymentCallBack");
        }
    }

    public static PaymentStartFragment getInstance(Type type) {
        PaymentStartFragment fragment = new PaymentStartFragment();
        Bundle args = new Bundle();
        // The enum is stored by name, which onCreate reverses with Type.valueOf; a name that
        // matches no constant throws IllegalArgumentException there.
        args.putString("type", type.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            mType = Type.valueOf(getArguments().getString("type"));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payment_start, container, false);
        if (isAppKilled()) {
            return rootView;
        }
        mDesc1Text = (TextView) rootView.findViewById(R.id.payment_start_desc_text);
        mNextBtn = (Button) rootView.findViewById(R.id.payment_start_next);
        setView(rootView);
        return rootView;
    }

    /**
     * Finds the first occurrence of the first point text inside the description and attaches a
     * span over exactly that range; when the point is not found, the description is shown without
     * any span.
     */
    private void setDescPoint(View view){
        String desc = mApplication.getStringByApp(R.array.msg_payment_start_desc);
        SpannableStringBuilder ssb = new SpannableStringBuilder(desc);
        CharSequence pt1 = mApplication.getStringByApp(R.array.msg_payment_start_desc_pt1);
        SpannableString ss = new SpannableString(pt1);
        ss.setSpan(new BulletSpan(15), 0, pt1.length(), 0);
        int idx = desc.indexOf(pt1.toString());
        if(idx >= 0) {
            ssb.setSpan(ss, idx, idx + pt1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        mDesc1Text.setText(ssb);
    }

    /**
     * Appends the four point strings to the description, each on its own line. With points "A",
     * "B", "C" and "D" the text becomes the description followed by "A\nB\nC\nD\n".
     */
    private void setPointView(View view) {
        String[] descriptionArray = new String[4];
        descriptionArray[0] = mApplication.getStringByApp(R.array.msg_payment_start_desc_pt1);
        descriptionArray[1] = mApplication.getStringByApp(R.array.msg_payment_start_desc_pt2);
        descriptionArray[2] = mApplication.getStringByApp(R.array.msg_payment_start_desc_pt3);
        descriptionArray[3] = mApplication.getStringByApp(R.array.msg_payment_start_desc_pt4);

        CharSequence desc = mApplication.getStringByApp(R.array.msg_payment_start_desc);
        String link = AonApi.SMC_PAYMENT_CLICK_HERE;
        for(int i =0 ; i < descriptionArray.length; i++) {
            String s = descriptionArray[i];
            SpannableString ss = new SpannableString(s + "\n");
            // The bullet covers the point text but not the newline appended after it.
            ss.setSpan(new BulletSpan(15), 0, s.length(), 0);
            String clickHereKey = mApplication.getStringByApp(R.array.label_here);
            // lastIndexOf picks the final occurrence of the "here" label, so only that occurrence
            // becomes a link and points without the label stay plain.
            int idx = s.lastIndexOf(clickHereKey);
            if(idx >= 0) {
                ss.setSpan(new LinkSpan(link) {
                    @Override
                    public void onClick(View view) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(getUrl()));
                        // The link opens AonApi.SMC_PAYMENT_CLICK_HERE with ACTION_VIEW, handing
                        // it to whichever app handles the address.
                        mActivity.startActivity(browserIntent);
                    }
                }, idx, idx + clickHereKey.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            desc = TextUtils.concat(desc, ss);
        }


        mDesc1Text.setText(desc);
    }

    private void setWebView(View view) {
        WebView webView = (WebView) view.findViewById(R.id.payment_start_webview);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // A transparent background lets the layout behind show through the HTML, and the layer
        // type makes this view draw in software.
        webView.setBackgroundColor(0x00000000);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        String url = "";
        if(mType == Type.DayPlan){
            // Day plans load the description string with every "_AMOUNT_" placeholder replaced by
            // the literal "48"; any other plan loads the yearly message unchanged.
            url = mApplication.getStringByApp(R.array.msg_payment_start_desc).replace("_AMOUNT_", "48");
        } else {
            url = mApplication.getStringByApp(R.array.msg_payment_yearly);
        }
        // The text is loaded as HTML data rather than fetched, so any link the user taps inside it
        // goes through WebClient.
        webView.loadDataWithBaseURL("",url , "text/html", "UTF-8", "");
    }

    private void setView(View view) {
        setWebView(view);
        LogManager.i("PaymentStargFragment", "setView have set web view");
        String agreementStr = mApplication.getStringByApp(R.array.msg_payment_start_agreement);
        String TC = mApplication.getStringByApp(R.array.label_payment_TC);
        // indexOf finds only the first occurrence of the terms label; if the agreement text lacks
        // it, tcStart is -1 and no link is added.
        int tcStart = agreementStr.indexOf(TC);
        SpannableStringBuilder ssb = new SpannableStringBuilder(agreementStr);
        // The link URL follows the app language: the Chinese page for Chinese and the English page
        // for every other language.
        String URLTC = mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese ? AonApi.URL_TNC_CHI : AonApi.URL_TNC_ENG;
        if(tcStart >= 0) {
            LinkSpan cSpan = new LinkSpan(URLTC) {
                @Override
                public void onClick(View textView) {
                    mListener.onTNCClicked(getUrl());
                }
            };
            ssb.setSpan(cSpan, tcStart, tcStart + TC.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        String PP = mApplication.getStringByApp(R.array.label_payment_PP);
        // The privacy-policy link is found and built the same way, independently of whether the
        // terms label was found.
        int ppStart = agreementStr.indexOf(PP);
        String URLPP = mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese ? AonApi.URL_PP_CHI : AonApi.URL_PP_ENG;
        if(ppStart >= 0) {
            LinkSpan cSpan = new LinkSpan(URLPP) {
                @Override
                public void onClick(View textView) {
                    mListener.onPPClicked(getUrl());
                }
            };
            ssb.setSpan(cSpan, ppStart, ppStart + PP.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        ((TextView) view.findViewById(R.id.payment_start_agreement_desc)).setText(ssb);
        ((TextView) view.findViewById(R.id.payment_start_agreement_desc)).setMovementMethod(LinkMovementMethod.getInstance());

        mNextBtn.setText(mApplication.getStringByApp(R.array.btn_subscribe_now));
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Subscribe button reports only whether the day plan is showing; the host
                // decides what follows.
                mListener.onPaymentStartClicked(mType == Type.DayPlan);
            }
        });

        // Subscription Instruction
        ((TextView) view.findViewById(R.id.payment_accept_hint)).setText(mApplication.getStringByApp(R.array.label_subscription_instruction)); 
        ((Button) view.findViewById(R.id.payment_accept_new_mobile_btn)).setText(mApplication.getStringByApp(R.array.btn_new_mobile_number)); 
        view.findViewById(R.id.payment_accept_new_mobile_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onPreCheckBalanceNewMobileClick(mType == Type.DayPlan);
            }
        });
        
        ((Button) view.findViewById(R.id.payment_accept_existing_num_btn)).setText(mApplication.getStringByApp(R.array.btn_existing_number)); 
        view.findViewById(R.id.payment_accept_existing_num_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both number buttons pass the same plan flag, so the host learns both the plan
                // and whether a new or existing number was chosen.
                mListener.onPreCheckBalanceExistingNumberClick(mType == Type.DayPlan);
            }
        });
    }

    class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation from the description HTML opens in an outside app through
            // ACTION_VIEW, and returning true keeps the WebView on the loaded text.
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
