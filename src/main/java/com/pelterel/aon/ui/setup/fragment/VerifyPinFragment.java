/*
 * Collects a PIN in a single text field and passes it to a VerifyMsisdnListener, then can switch
 * the same screen into a success state. Two next buttons, one above the keyboard and one at the
 * bottom, share the same confirm logic. mIsNextBtnEnable tracks whether the field has text, and
 * each click handler checks it because the buttons are only restyled, not disabled. Touch, focus
 * and keyboard-hide events swap which of the two button layouts is visible. setSuccessView records
 * the success state so that onResume and changeLanguage can reapply it after setView has rewired
 * the screen.
 */
package com.pelterel.aon.ui.setup.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.custom.FlexibleEditText;
import com.pelterel.aon.ui.custom.KeyboardHideListener;
import com.pelterel.aon.ui.setup.listener.VerifyMsisdnListener;
import com.priretec.vakalibrary.AppLanguageInterface;

public class VerifyPinFragment extends CommonFragment {
    private VerifyMsisdnListener mListener;
    private boolean mIsNextBtnEnable;
    private Button mNextButton;
    /**
     * Once set to true it is never reset, so every later resume or language change redraws the
     * success state.
     */
    private boolean mIsShowSuccessPage;

    /**
     * Next button in keyboard
     */
    private Button mUpperNextButton = null;
    private View mUpperNextLayout = null;
    private View mNextLayout = null;

    public VerifyPinFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_verify_pin, container, false);

        // When isAppKilled() reports true, the inflated layout is returned without any texts or
        // listeners wired.
        if (isAppKilled()) {
            return view;
        }

        setView(view);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (VerifyMsisdnListener) activity;
        } catch (ClassCastException e) {
            // A host that does not implement VerifyMsisdnListener is accepted. mListener then
            // keeps its previous value, which can be supplied through setListener.
            return;
        }
    }

    public void setListener(VerifyMsisdnListener listener) {
        mListener = listener;
    }

    private void setView(View view) {
        if (view == null) {
            return;
        }

        TextView descText = (TextView)view.findViewById(R.id.verify_pin_instruction);
        descText.setText(mApplication.getStringByApp(R.array.start_otp_verify_desc));

        mNextButton = (Button)view.findViewById(R.id.verify_pin_next);
        final EditText pinText = (EditText)view.findViewById(R.id.verify_pin_pin_edit);

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled only means a dimmed background, so the click still arrives and is
                // dropped here. An empty field also sends nothing.
                if (!mIsNextBtnEnable)
                    return;

                if (pinText.getText().length() > 0)
                    mListener.onPinConfirmed(pinText.getText().toString());
            }
        });

        pinText.setHint(mApplication.getStringByApp(R.array.start_otp_pin_hint));
        pinText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit, so deleting the last character dims both buttons
                // again.
                if (s.length() > 0)
                    setNextBtnEnable(true);
                else
                    setNextBtnEnable(false);
            }
        });


        // mUpperNextButton must be assigned before the first setNextBtnEnable call below, because
        // that method restyles both buttons.
        mUpperNextButton = (Button)view.findViewById(R.id.verify_pin_upper_next);
        mUpperNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsNextBtnEnable)
                    return;

                if (pinText.getText().length() > 0)
                    mListener.onPinConfirmed(pinText.getText().toString());
            }
        });

        // The initial state follows the field's current content. This matters when changeLanguage
        // re-runs setView on a field that already holds text.
        if (pinText.length() == 0) {
            setNextBtnEnable(false);
        } else {
            setNextBtnEnable(true);
        }

        Button nextButton;

        nextButton = (Button)view.findViewById(R.id.verify_pin_next);
        nextButton.setText(mApplication.getStringByApp(R.array.btn_next));

        nextButton = (Button)view.findViewById(R.id.verify_pin_upper_next);
        nextButton.setText(mApplication.getStringByApp(R.array.btn_next));

        pinText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mUpperNextLayout.setVisibility(View.VISIBLE);
                mNextLayout.setVisibility(View.GONE);
                // Returning false lets the field still process the touch normally after the
                // layouts are swapped.
                return false;
            }
        });

        // This is the same view as pinText, cast to FlexibleEditText to use its keyboard-hide
        // listener.
        FlexibleEditText flexiblePinText = (FlexibleEditText)view.findViewById(R.id.verify_pin_pin_edit);
        flexiblePinText.addListener(new KeyboardHideListener() {

            @Override
            public void onKeyboardHide() {
                mUpperNextLayout.setVisibility(View.GONE);
                mNextLayout.setVisibility(View.VISIBLE);
            }

        });
        flexiblePinText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Both branches show the upper layout and hide the bottom one. Losing focus only
                // makes the upper button INVISIBLE, which keeps its space in the layout.
                if (hasFocus) {
                    mUpperNextButton.setVisibility(View.VISIBLE);
                    mUpperNextLayout.setVisibility(View.VISIBLE);
                    mNextLayout.setVisibility(View.GONE);
                } else {
                    mUpperNextButton.setVisibility(View.INVISIBLE);
                    mUpperNextLayout.setVisibility(View.VISIBLE);
                    mNextLayout.setVisibility(View.GONE);
                }

            }

        });
        // The touch, focus and keyboard-hide listeners read these fields when they fire, which is
        // after this assignment. The upper layout starts hidden and the bottom one shown.
        mUpperNextLayout = view.findViewById(R.id.verify_pin_upper_layout);
        mUpperNextLayout.setVisibility(View.GONE);
        mNextLayout = view.findViewById(R.id.verify_pin_next_layout);
        mNextLayout.setVisibility(View.VISIBLE);
    }

    public void setSuccessView() {

        // The flag is set before the view check, so a call made while no view exists is still
        // applied later by onResume.
        mIsShowSuccessPage = true;

        View view = getView();

        if (view == null)
            return;

        //show success page description
        TextView descText = (TextView)view.findViewById(R.id.verify_pin_instruction);
        descText.setText(mApplication.getStringByApp(R.array.msg_payment_subscribed_desc));

        //hide pin edit text
        view.findViewById(R.id.verify_pin_enter_layout).setVisibility(View.GONE);

        // Replaces the PIN-confirm listener on the bottom button with one that calls
        // onSuccessConfirmed without checking mIsNextBtnEnable. The upper button keeps its
        // PIN-confirm listener.
        view.findViewById(R.id.verify_pin_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSuccessConfirmed();
            }
        });
    }

    /**
     * Only the backgrounds and the flag change. Neither button is disabled at the view level.
     */
    private void setNextBtnEnable(boolean enable) {
        if (enable) {
            mNextButton.setBackgroundResource(R.drawable.btn_red_style);
            mUpperNextButton.setBackgroundResource(R.drawable.btn_red_style);
        } else {
            mNextButton.setBackgroundResource(R.drawable.shape_btn_red_dim);
            mUpperNextButton.setBackgroundResource(R.drawable.shape_btn_red_dim);
        }

        mIsNextBtnEnable = enable;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplied here because a recreated view gets setView's PIN layout in onCreateView.
        if (mIsShowSuccessPage)
            setSuccessView();

        View view = getView();
        if (view == null)
            return;

        FlexibleEditText pinText = (FlexibleEditText)view.findViewById(R.id.verify_pin_pin_edit);

        // The PIN field is focused and the keyboard forced open each time the fragment resumes.
        pinText.requestFocus();
        forceShowKeyboard(pinText);
    }

    @Override
    public void onPause() {
        super.onPause();

        View view = getView();
        if (view == null)
            return;

        FlexibleEditText pinText = (FlexibleEditText)view.findViewById(R.id.verify_pin_pin_edit);
        // Closes the keyboard opened in onResume so it does not stay up while the fragment is
        // paused.
        forceCloseKeyboard(pinText);
    }

    @Override
    public void changeLanguage(AppLanguageInterface.AppLanguage language) {
        super.changeLanguage(language);

        // setView refreshes every localized text but also rewires the bottom button for PIN
        // confirmation, so the success view has to be applied after it.
        setView(getView());

        if (mIsShowSuccessPage)
            setSuccessView();
    }
}
