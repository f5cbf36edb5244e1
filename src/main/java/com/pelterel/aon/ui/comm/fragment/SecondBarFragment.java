/*
 * Shows a header bar for the currently selected secondary number: its msisdn after remove852, its
 * label, a background in its colour and a more saturated divider. The mode, Normal or
 * ChatRoomList, comes from the arguments on first creation and from saved state after that; only
 * ChatRoomList shows the right button, and its click goes to the host if the host implements
 * OnSecondBarClickedListener. The views are found in onCreateView and filled by setView on each
 * onResume, which reads the selected number again every time.
 */
package com.pelterel.aon.ui.comm.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.listener.OnSecondBarClickedListener;
import com.priretec.vakalibrary.LogManager;

public class SecondBarFragment extends CommonFragment {
    /**
     * Null when the host does not implement the interface; clicks on the right button then do
     * nothing.
     */
    private OnSecondBarClickedListener mListener;

    private SecondaryNumber mSecondaryNumber;
    private TextView mMsisdnText;
    private TextView mLabelText;
    private ImageView mDividerImage;
    private ImageButton mRightBtn;
    private RelativeLayout mRootLayout;

    private Mode mMode;

    public static enum Mode {
        Normal,
        ChatRoomList,
    }

    public SecondBarFragment() {
        // Only a default; onCreateView replaces it from the arguments or the saved state.
        this.mMode = Mode.Normal;
    }

    /**
     * Create the fragment through this factory: onCreateView reads "mode" from the arguments, and
     * Mode.valueOf throws when that key is missing.
     */
    public static SecondBarFragment newInstance(Mode mode) {
        SecondBarFragment fragment = new SecondBarFragment();
        Bundle args = new Bundle();
        args.putString("mode", mode.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mListener = (OnSecondBarClickedListener) activity;
        }
        catch (ClassCastException e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_second_bar, container, false);
        // If the app was killed, the view is returned unfilled and the view fields stay null;
        // onResume checks the same flag, so setView is never reached with them.
        if (isAppKilled()) {
            return view;
        }

        mSecondaryNumber = mApplication.getSelectedSecondaryNumber();

        if (savedInstanceState == null) {
            mMode = Mode.valueOf(getArguments().getString("mode"));
        }
        else {
            mMode = Mode.valueOf(savedInstanceState.getString("mode"));
        }

        if (mSecondaryNumber == null) {
            mSecondaryNumber = mApplication.getSelectedSecondaryNumber();
        }

        mMsisdnText = (TextView) view.findViewById(R.id.second_bar_msisdn);
        mLabelText = (TextView) view.findViewById(R.id.second_bar_label);

        mRootLayout = (RelativeLayout) view.findViewById(R.id.second_bar_root_layout);
        mDividerImage = (ImageView) view.findViewById(R.id.second_bar_bottom_divider);
        mRightBtn = (ImageButton) view.findViewById(R.id.second_bar_right_icon);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAppKilled()) {
            return;
        }
        mLogManager.i("SecondBarFragment", "onResume");
        setView(getView());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that the restore branch in onCreateView keeps the same mode after recreation.
        outState.putString("mode", mMode.name());
    }

    public void setView(View view) {
        if (view == null) {
            return;
        }

        // Reads the selection again, replacing any value given to setSecondaryNumber; with no
        // selection the bar keeps what it showed before.
        SecondaryNumber secondaryNumber = mApplication.getSelectedSecondaryNumber();
        mSecondaryNumber = secondaryNumber;
        if (mSecondaryNumber == null) {
            return;
        }

        String msisdn = PhoneNumUtil.remove852(mSecondaryNumber.getMsisdn());

        mMsisdnText.setText(msisdn);
        mLabelText.setText(mSecondaryNumber.getLabel());

        String hsv = mSecondaryNumber.getColor();
        // Color.parseColor needs the leading '#', so it is added when the stored colour lacks it.
        if (!hsv.startsWith("#")) {
            hsv = "#" + hsv;
        }

        int secondaryColor = Color.parseColor(hsv);
        int r = Color.red(secondaryColor);
        int g = Color.green(secondaryColor);
        int b = Color.blue(secondaryColor);
        // Rebuilding the colour from r, g and b drops its alpha, so the background is always
        // opaque.
        mRootLayout.setBackgroundColor(Color.rgb(r, g, b));

        float[] hsv_temp = new float[3];
        Color.colorToHSV(secondaryColor, hsv_temp);

        float hsv_s = 0;
        hsv_s = hsv_temp[1];
        mLogManager.i("SecondBarFragment", "hsv_s:" + hsv_s);
        // Saturation is raised by 0.2 and capped at 1: #3366CC has 0.75 and becomes 0.95, while
        // 0.9 would become 1.
        hsv_s = hsv_s + 0.2f;
        if (hsv_s > 1) {
            hsv_s = 1f;
        }
        hsv_temp[1] = hsv_s;

        int dark = Color.HSVToColor(hsv_temp);

        mDividerImage.setBackgroundColor(dark);

        // The button is first made visible with the new-chat icon, then the mode check below keeps
        // it visible only in ChatRoomList mode.
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setImageResource(R.drawable.btn_newchat_selector);
        if (mMode == Mode.ChatRoomList) {
            view.findViewById(R.id.second_bar_right_icon).setVisibility(View.VISIBLE);
            view.findViewById(R.id.second_bar_right_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLogManager.d("SecondBarFragment", "onClick");
                    if (mListener != null) {
                        mListener.onAddChatRoomBtnClicked();
                    }
                }
            });
        }
        else {
            view.findViewById(R.id.second_bar_right_icon).setVisibility(View.GONE);
        }
    }

    /**
     * Returns the number last shown by setView, or the one given to setSecondaryNumber if setView
     * has not run since.
     */
    public SecondaryNumber getSecondaryNumber() {
        return mSecondaryNumber;
    }

    public void setSecondaryNumber(SecondaryNumber secondaryNumber) {
        this.mSecondaryNumber = secondaryNumber;
    }
}
