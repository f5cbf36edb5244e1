/*
 * Shows a success screen after a trial plan upgrade as HTML in a WebView, built from localized
 * templates filled with an ECR value and parallel lists of AON labels and numbers. newInstance
 * stores those values in the argument bundle, onCreate copies them into fields, and onCreateView
 * inflates the layout and calls setView, which renders the page. Links tapped in the page open
 * outside the WebView through an ACTION_VIEW intent. The OK button reports to the host activity
 * via UpgradeTrialPlanSuccessListener.
 */
package com.pelterel.aon.ui.setup.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.setup.listener.UpgradeTrialPlanSuccessListener;

import java.util.ArrayList;

/**
 * Use the {@link UpgradeTrialPlanSuccessFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class UpgradeTrialPlanSuccessFragment extends CommonFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "ecr";
    private static final String ARG_PARAM2 = "aonLabelList";
    private static final String ARG_PARAM3 = "aonNumberList";

    /**
     * mEcr, mAonLabelList and mAonNumberList stay unset unless the fragment has arguments, and
     * setView reads all three.
     */
    private String mEcr;
    private ArrayList<String> mAonLabelList = null;
    private ArrayList<String> mAonNumberList = null;

    private UpgradeTrialPlanSuccessListener mListener;

    public UpgradeTrialPlanSuccessFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 The ECR value.
     * @param aonLabelList The AON labels.
     * @param aonNumberList The AON numbers.
     * @return A new instance of fragment UpgradeTrialPlanSuccessFragment.
     */
    public static UpgradeTrialPlanSuccessFragment newInstance(String param1, ArrayList<String> aonLabelList, ArrayList<String> aonNumberList) {
        UpgradeTrialPlanSuccessFragment fragment = new UpgradeTrialPlanSuccessFragment();
        // The values travel in the argument bundle rather than in constructor fields, so the
        // framework can restore them when it recreates the fragment.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putStringArrayList(ARG_PARAM2, aonLabelList);
        args.putStringArrayList(ARG_PARAM3, aonNumberList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mEcr = getArguments().getString(ARG_PARAM1);
            mAonLabelList = getArguments().getStringArrayList(ARG_PARAM2);
            mAonNumberList = getArguments().getStringArrayList(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_upgrade_trial_plan_success, container, false);
        setView(view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Attaching to an activity that does not implement UpgradeTrialPlanSuccessListener
            // fails with a ClassCastException naming the activity.
            mListener = (UpgradeTrialPlanSuccessListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement UpgradeTrialPlanSuccessListener");
        }
    }

    /**
     * Routes every link navigation out of the WebView to whichever app handles ACTION_VIEW for
     * that URL.
     */
    class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            mActivity.startActivity(i);
            // Returning true tells the WebView the load is handled, so it keeps showing the
            // generated page instead of loading the URL itself.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

    private void setView(View view) {
        WebView wv = (WebView)view.findViewById(R.id.upgrade_trial_success_webview);
        wv.setVisibility(View.VISIBLE);
        wv.setWebViewClient(new WebClient());
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setBackgroundColor(Color.TRANSPARENT);
        wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        String body = mApplication.getStringByApp(R.array.msg_upgrade_trial_success);
        String ownRowItem = mApplication.getStringByApp(R.array.msg_unsubscribed_aonRow);
        String ownRowItems = "";
        // One row is built for each entry of the number list, and the label at the same index
        // fills _AON_, so the label list needs at least as many entries. With two numbers, for
        // example, the row template is filled twice and the two rows are concatenated in list
        // order.
        for (int i = 0; i < mAonNumberList.size(); i++) {
            ownRowItems += mApplication.getStringByApp(R.array.msg_unsubscribed_aonRow).replace("_AON_", mAonLabelList.get(i)).replace("_MSISDN_", mAonNumberList.get(i));
        }
        // The joined rows replace _REPLACE_ in the body template before _ECR_ is replaced by mEcr.
        // With an empty number list, _REPLACE_ becomes an empty string. The empty base URL and the
        // text/html, UTF-8 arguments load the built string directly as the page.
        wv.loadDataWithBaseURL("", body.replace("_REPLACE_", ownRowItems).replace("_ECR_", mEcr), "text/html", "UTF-8", "");

        Button nextButton = (Button)view.findViewById(R.id.upgrade_trial_success_next);
        nextButton.setText(mApplication.getStringByApp(R.array.btn_ok));
        view.findViewById(R.id.upgrade_trial_success_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment does nothing else on OK, so navigation after the success screen is
                // left to the host activity.
                mListener.onUpgradeTrialPlanSuccessNextClicked();
            }
        });
    }
}
