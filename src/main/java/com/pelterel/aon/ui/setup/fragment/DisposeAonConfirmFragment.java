/*
 * Shows a confirmation screen for a set of numbers, chosen by a DisposeType. All and Some get a
 * native table of label/number rows; ExceedGracePeriod, ExtendDayPlan, ExtendYearPlan and the
 * Success state get an HTML message in a WebView. The type and the two parallel lists travel
 * through the argument Bundle and are read back in onCreate. setView uses mType to pick the
 * layout, and again, when Next is tapped, to pick the AonExpiredListener callback.
 * setExtendSuccessView can be called later on an existing view; it switches mType to Success so
 * the same button then reports onExtendSuccess, and WebView links leave as ACTION_VIEW intents
 * through WebClient.
 */
package com.pelterel.aon.ui.setup.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.logic.common.SecondaryNumberHandler;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.custom.FlexibleTextView;
import com.pelterel.aon.ui.setup.listener.AonExpiredListener;
import com.priretec.vakalibrary.LogManager;

import java.util.ArrayList;

public class DisposeAonConfirmFragment extends CommonFragment {
    /**
     * Selects both the content builder in setView and the callback fired by the Next button.
     */
    public enum DisposeType {
        All, ExceedGracePeriod, Some, Success, ExtendDayPlan, ExtendYearPlan
    }

    /**
     * Public and mutable: restored from arguments in onCreate and overwritten with Success by
     * setExtendSuccessView.
     */
    public DisposeType mType;
    /**
     * Labels and numbers are parallel lists: in every row builder, entry i of one pairs with entry
     * i of the other.
     */
    private ArrayList<String> mLabelStringList;
    private ArrayList<String> mNumberStringList;
    private AonExpiredListener mListener;

    public static DisposeAonConfirmFragment getInstance(
            DisposeType type,
            ArrayList<String> labelStringList,
            ArrayList<String> numberStringList
    ) {
        DisposeAonConfirmFragment fragment = new DisposeAonConfirmFragment(type, labelStringList, numberStringList);
        return fragment;
    }

    /**
     * Only the type is stored; getStringArrayList returns null for the absent list keys, so both
     * list fields are null after onCreate.
     */
    public static DisposeAonConfirmFragment getInstance(DisposeType type) {
        DisposeAonConfirmFragment fragment = new DisposeAonConfirmFragment(type);
        return fragment;
    }

    /**
     * The system recreates fragments through this public no-argument constructor; state then comes
     * only from the Bundle set by the private constructors.
     */
    public DisposeAonConfirmFragment() {
    }

    private DisposeAonConfirmFragment(
            DisposeType type,
            ArrayList<String> labelStringList,
            ArrayList<String> numberStringList
    ) {
        Bundle args = new Bundle();
        // The enum is stored by name and rebuilt with DisposeType.valueOf in onCreate, which
        // throws IllegalArgumentException if the stored name no longer matches a constant.
        args.putString("type", type.name());
        args.putStringArrayList("labelStringList", labelStringList);
        args.putStringArrayList("numberStringList", numberStringList);
        LogManager.d("DisposeAonConfirmFragment", "constructor. type:" + type);
        setArguments(args);
    }

    private DisposeAonConfirmFragment(DisposeType type) {
        Bundle args = new Bundle();
        args.putString("type", type.name());
        setArguments(args);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Rethrown with the interface name, so a host without AonExpiredListener fails as soon
            // as it attaches.
            mListener = (AonExpiredListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString()
                            + " must implement AonExpiredListener"
            );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments survive recreation, so they are read on every creation.
        mType = DisposeType.valueOf(getArguments().getString("type"));
        mLabelStringList = getArguments().getStringArrayList("labelStringList");
        mNumberStringList = getArguments().getStringArrayList("numberStringList");
        // savedInstanceState only changes the log text: 1 for a first creation, 2 for a restore.
        if (savedInstanceState == null) {
            LogManager.d("DisposeAonConfirmFragment", "onCreate(1). type:" + mType);
        } else {
            LogManager.d("DisposeAonConfirmFragment", "onCreate(2). type:" + mType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dispose_aon_confirm, container, false);
        // When isAppKilled() reports true, the layout is returned unfilled and setView is never
        // called, so the Next button gets no listener.
        if (isAppKilled()) {
            return rootView;
        }
        SecondaryNumberHandler.getInstance(mContext);
        UserProfileHandler.getInstance(mContext).getUserProfile();

        setView(rootView);
        return rootView;
    }

    public void setView(View rootView) {

        // Some uses the same table as All. Success builds nothing here; its content comes from
        // setExtendSuccessView.
        if (mType == DisposeType.All) {
            setDisposeAllView(rootView);
        } else if (mType == DisposeType.ExceedGracePeriod) {
            setExceedGracePeriodView(rootView, mLabelStringList, mNumberStringList);
        } else if (mType == DisposeType.Some) {
            setDisposeAllView(rootView);
        } else if (mType == DisposeType.ExtendDayPlan || mType == DisposeType.ExtendYearPlan) {
            setExtendSomeView(rootView, mLabelStringList, mNumberStringList);
        }

        Button button = (Button) rootView.findViewById(R.id.dispose_aon_confirm_next);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mType is read at click time, not when the listener is set, so a later
                // setExtendSuccessView changes which callback fires. All has no branch, so a tap
                // does nothing. The day plan passes true and the year plan false to
                // onConfirmExtendAon.
                LogManager.d("disposeFragment", "on click: " + mType);
                if (mType == DisposeType.ExceedGracePeriod) {
                    mListener.onConfirmDisposeExpiredAon();
                } else if (mType == DisposeType.Some) {
                    mListener.onConfirmDisposeSome();
                } else if (mType == DisposeType.ExtendDayPlan) {
                    mListener.onConfirmExtendAon(true);
                } else if (mType == DisposeType.ExtendYearPlan) {
                    mListener.onConfirmExtendAon(false);
                } else if (mType == DisposeType.Success) {
                    mListener.onExtendSuccess();
                }
            }
        });
        // Button confirm
        if (mType == DisposeType.All) {
            button.setText(mApplication.getStringByApp(R.array.btn_confirm));
        } else {
            button.setText(mApplication.getStringByApp(R.array.btn_confirm));
        }
    }

    private void setDisposeAllView(View rootView) {
        TextView desc = (TextView) rootView.findViewById(R.id.dispose_aon_confirm_desc);
        desc.setText(mApplication.getStringByApp(R.array.msg_AonExpired_extend_dispose1));
        desc = (TextView) rootView.findViewById(R.id.dispose_aon_confirm_desc2);
        desc.setText(mApplication.getStringByApp(R.array.msg_AonExpired_extend_dispose2));
        LinearLayout rowLayout = (LinearLayout) rootView.findViewById(R.id.dispose_aon_row_layout);
        // Requires both lists to be non-null, with mNumberStringList at least as long as
        // mLabelStringList; one horizontal row is added per label.
        for (int i = 0; i < mLabelStringList.size(); i++) {
            String label = mLabelStringList.get(i);
            String number = mNumberStringList.get(i);
            FlexibleTextView labelText = new FlexibleTextView(mContext);
            FlexibleTextView numText = new FlexibleTextView(mContext);
            // One LayoutParams object with weight 1 is shared by both text views, so label and
            // number split the row width evenly.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            labelText.setLayoutParams(layoutParams);
            labelText.setText(label);
            labelText.setTextColor(Color.BLACK);
            // getDimension returns pixels, so the size is set with COMPLEX_UNIT_PX to avoid
            // scaling it a second time.
            labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.aon_expired_dispose_fontsize));
            numText.setLayoutParams(layoutParams);
            numText.setText(number);
            numText.setTextColor(Color.BLACK);
            numText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.aon_expired_dispose_fontsize));
            LinearLayout horizontalLayout = new LinearLayout(mContext);
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams horizontalLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            horizontalLayout.setLayoutParams(horizontalLayoutParams);
            horizontalLayout.addView(labelText);
            horizontalLayout.addView(numText);
            rowLayout.addView(horizontalLayout);
        }
        rowLayout.setVisibility(View.VISIBLE);
        // The same view as desc2 above, now shown together with the row container.
        TextView warn = (TextView) rootView.findViewById(R.id.dispose_aon_confirm_desc2);
        warn.setVisibility(View.VISIBLE);
    }

    public void setExtendSomeView(View rootView, ArrayList<String> disposeLabel, ArrayList<String> disposeNumber) {
        WebView wv = (WebView) rootView.findViewById(R.id.dispose_aon_confirm_webview);
        View scrollView = rootView.findViewById(R.id.dispose_aon_confirm_scroll_view);
        // The WebView takes the scroll view's place on screen. JavaScript is enabled, the
        // background is transparent so the layout shows through, and software layering is set.
        scrollView.setVisibility(View.GONE);
        wv.setVisibility(View.VISIBLE);
        wv.setWebViewClient(new WebClient());
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setBackgroundColor(Color.TRANSPARENT);
        wv.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        String template;
        String replacement = "";
        String payFee;
        // Day and year plans differ in template and in the literal fee string put into _PAY_FEE_.
        if (mType == DisposeType.ExtendDayPlan) {
            template = mApplication.getStringByApp(R.array.msg_AonExpired_extend_payment);
            payFee = "48";
        } else {
            template = mApplication.getStringByApp(R.array.msg_AonExpired_extend_payment_yearly);
            payFee = "368";
        }
        // Each row fills _AON_ and _MSISDN_ in the row template, and rows are joined in list
        // order, so two entries give row 0 followed by row 1. With an empty list, _REPLACE_
        // becomes an empty string. The loop bound comes from disposeLabel, while the values come
        // from the fields.
        for (int i = 0; i < disposeLabel.size(); i++) {
            String element = mApplication.getStringByApp(R.array.msg_unsubscribed_aonRow);
            element = element.replace("_AON_", mLabelStringList.get(i));
            element = element.replace("_MSISDN_", mNumberStringList.get(i));
            replacement = replacement + element;
        }
        LogManager.i("setExtendSomeView", "service fee:"+ mApplication.getServiceFee());
        // String.replace substitutes every occurrence, so a placeholder used twice in the template
        // is filled twice.
        template = template.replace("_REPLACE_", replacement).replace("_PAY_FEE_", payFee);
        // The HTML is loaded from this string as UTF-8 with an empty base URL and history URL, not
        // fetched from the network.
        wv.loadDataWithBaseURL("", template, "text/html", "UTF-8", "");
    }

    public void setExceedGracePeriodView(View rootView, ArrayList<String> disposeLabel, ArrayList<String> disposeNumber) {
        WebView wv = (WebView) rootView.findViewById(R.id.dispose_aon_confirm_webview);
        View scrollView = rootView.findViewById(R.id.dispose_aon_confirm_scroll_view);
        scrollView.setVisibility(View.GONE);
        wv.setVisibility(View.VISIBLE);
        wv.setWebViewClient(new WebClient());
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setBackgroundColor(Color.TRANSPARENT);
        wv.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        // Builds rows the same way as setExtendSomeView, but only the _REPLACE_ placeholder is
        // filled in this template.
        String template = mApplication.getStringByApp(R.array.msg_unsubscribed);
        String replacement = "";

        for (int i = 0; i < disposeLabel.size(); i++) {
            String element = mApplication.getStringByApp(R.array.msg_unsubscribed_aonRow);
            element = element.replace("_AON_", mLabelStringList.get(i));
            element = element.replace("_MSISDN_", mNumberStringList.get(i));
            replacement = replacement + element;
        }
        template = template.replace("_REPLACE_", replacement);
        wv.loadDataWithBaseURL("", template, "text/html", "UTF-8", "");
    }

    public void setExtendSuccessView(View rootView, ArrayList<String> successList) {
        // Delegates with an empty retry number.
        setExtendSuccessView(rootView, successList, "");
    }

    /**
     * Display extend success UI
     */
    public void setExtendSuccessView(View rootView, ArrayList<String> successList, String retryNumber) {
        // Switching the type here makes the Next button, whose listener reads mType on each click,
        // call onExtendSuccess.
        mType = DisposeType.Success;
        WebView wv = (WebView) rootView.findViewById(R.id.dispose_aon_confirm_webview);
        View scrollView = rootView.findViewById(R.id.dispose_aon_confirm_scroll_view);
        scrollView.setVisibility(View.GONE);
        wv.setVisibility(View.VISIBLE);
        wv.setWebViewClient(new WebClient());
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setBackgroundColor(Color.TRANSPARENT);
        wv.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        String template = mApplication.getStringByApp(R.array.msg_AonExpired_extend_seccess);
        String replacement = "";
        // Rows come from the list fields set in onCreate, not from successList.
        for (int i = 0; i < mLabelStringList.size(); i++) {
            String element = mApplication.getStringByApp(R.array.msg_unsubscribed_aonRow);
            element = element.replace("_AON_", mLabelStringList.get(i));
            element = element.replace("_MSISDN_", mNumberStringList.get(i));
            replacement = replacement + element;
        }
        template = template.replace("_REPLACE_", replacement);
        wv.loadDataWithBaseURL("", template, "text/html", "UTF-8", "");
        Button nextButton = (Button) rootView.findViewById(R.id.dispose_aon_confirm_next);
        // Relabels Next as OK for the success state.
        nextButton.setText(mApplication.getStringByApp(R.array.btn_ok));
    }

    class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            mActivity.startActivity(intent);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }
}
