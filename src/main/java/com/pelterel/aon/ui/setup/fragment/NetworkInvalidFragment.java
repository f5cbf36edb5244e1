/*
 * Shows an explanatory message with a tappable link plus cancel and OK buttons, and forwards each
 * button press to the host activity through PaymentCallBack. onCreateView inflates the layout and
 * looks up the text and buttons, then setView fills them. It searches the message for a
 * highlighted label and, if found, attaches a span that opens AonApi.URL_ST_APP.
 */
package com.pelterel.aon.ui.setup.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.config.AonApi;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.custom.LinkSpan;
import com.pelterel.aon.ui.setup.listener.PaymentCallBack;

public class NetworkInvalidFragment extends CommonFragment {

    private PaymentCallBack mListener;
    private TextView mDesc1Text;
    private TextView mDesc2Text;
    private Button mLeftBtn;
    private Button mRightBtn;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement PaymentCallBack; otherwise attaching throws a
            // ClassCastException.
            mListener = (PaymentCallBack) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PaymentCallBack");
        }
    }

    public static NetworkInvalidFragment getInstance() {
        NetworkInvalidFragment fragment = new NetworkInvalidFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_introduce, container, false);

        // If isAppKilled reports true, the bare layout is returned and no text or button is filled
        // or wired.
        if (isAppKilled()) return view;

        mDesc1Text = (TextView) view.findViewById(R.id.payment_introduce_desc_text);
        mLeftBtn = (Button) view.findViewById(R.id.payment_introduce_btn_left);
        mRightBtn = (Button) view.findViewById(R.id.payment_introduce_btn_right);
        setView(view);
        return view;
    }

    private void setView(final View view) {
        String msg1 = mApplication.getStringByApp(R.array.msg_payment_introduce);
        String hlLabel = mApplication.getStringByApp(R.array.label_payment_stapps);

        // lastIndexOf picks the final occurrence of the label, so if the message contains it twice
        // only the second becomes a link; -1 means the label was not found.
        int highlightStart = msg1.lastIndexOf(hlLabel);

        SpannableStringBuilder builder = new SpannableStringBuilder(msg1);

        // The span opens its URL with an ACTION_VIEW intent, so the system chooses which app
        // handles it.
        LinkSpan link = new LinkSpan(AonApi.URL_ST_APP) {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getUrl()));
                startActivity(i);
            }
        };

        // For example, a 40-character message whose 8-character label starts at index 30 gets a
        // link over 30 to 38; a missing label leaves the message as plain text.
        if (highlightStart >= 0) {
            builder.setSpan(link, highlightStart, highlightStart + hlLabel.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        mDesc1Text.setText(builder);
        // LinkMovementMethod is needed for taps on the span to reach its onClick.
        mDesc1Text.setMovementMethod(LinkMovementMethod.getInstance());

        mLeftBtn.setText(mApplication.getStringByApp(R.array.btn_cancel));
        mRightBtn.setText(mApplication.getStringByApp(R.array.btn_ok));

        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onNetworkInavlidCancel();
            }
        });
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onNetworkInvalidOK();
            }
        });
    }

}
