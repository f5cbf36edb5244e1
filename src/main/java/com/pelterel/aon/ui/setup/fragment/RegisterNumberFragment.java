/*
 * Collects the user's mobile number during setup and hands it to the hosting activity through
 * VerifyMsisdnListener.onMsisdnConfirmed. onCreateView and changeLanguage both go through setView,
 * which reloads the localized texts and rewires the number field and the two Next buttons. A text
 * watcher keeps the shared mIsNextBtnEnable flag in step with whether the field holds any text,
 * and both click handlers read that flag before confirming. Touching the field swaps the bottom
 * Next bar for an upper one, and the keyboard-hide callback swaps them back.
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

public class RegisterNumberFragment extends CommonFragment {
	
	/**
	 * Set in onAttach; both Next click handlers call it.
	 */
	private VerifyMsisdnListener mListener = null;
    private Button mNextButton = null;
    /**
     * Both click handlers read this flag. A dim button still receives clicks, so this flag, not
     * the button's look, is what blocks the action.
     */
    private boolean mIsNextBtnEnable = false;
    private Button mUpperNextButton = null;
    private View mUpperNextLayout = null;
    private View mNextLayout = null;
    public RegisterNumberFragment() {
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
    	View view = layoutinflater.inflate(R.layout.fragment_register_no, viewgroup, false);
    	// When isAppKilled reports true, the bare layout is returned with no texts or listeners
    	// bound.
    	if (isAppKilled())
			return view;
		setView(view);
    	EditText msisdnEdit = (EditText) view.findViewById(R.id.register_number_msisdn_edit);
		// Starts each created view with an empty number; the watcher attached in setView keeps the
		// Next state in step with this text.
		msisdnEdit.setText("");

		
    	return view;
    }
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement VerifyMsisdnListener; otherwise attaching fails
			// with a ClassCastException that names the activity.
			mListener = (VerifyMsisdnListener) activity;
		} catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement VerifyMsisdnListener");
		}
	}
    
	@Override
	public void changeLanguage(AppLanguageInterface.AppLanguage lang) {
		super.changeLanguage(lang);

		// Re-runs setView on the existing view so the texts pick up the new language; before the
		// view exists getView is null, and setView returns without doing anything.
		setView(getView());
	}

	private void setView(View view) {
		if (null == view)
			return;

		TextView textView = (TextView) view
				.findViewById(R.id.register_number_instruction);
		textView.setText(mApplication
				.getStringByApp(R.array.start_otp_request_desc_android));

		textView = (TextView) view.findViewById(R.id.register_number_prefix_label);
		textView.setText(mApplication
				.getStringByApp(R.array.start_otp_mobile_prefix));
		
		final EditText edit_msisdn = (EditText) view.findViewById(R.id.register_number_msisdn_edit);
		mNextButton = (Button) view.findViewById(R.id.register_next);
		mNextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag and the non-empty check below together stop an empty number from ever
				// reaching onMsisdnConfirmed.
				if(!mIsNextBtnEnable)
					return;
				if (edit_msisdn.getText().length() > 0) {
					mListener.onMsisdnConfirmed(edit_msisdn.getText().toString());
				}
			}
		});
		mUpperNextButton = (Button) view.findViewById(R.id.register_upper_next);
		mUpperNextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!mIsNextBtnEnable)
					return;
				if (edit_msisdn.getText().length() > 0) {
					mListener.onMsisdnConfirmed(edit_msisdn.getText().toString());
				}
			}
		});

		
		edit_msisdn.setHint(mApplication.getStringByApp(R.array.start_otp_mobile_hint));
		edit_msisdn.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any single character enables Next: typing "9" turns both buttons red, and
				// deleting back to zero length dims them again.
				if(s.length() > 0)
				{
					setNextBtnEnable(true);
				}
				else
				{
					setNextBtnEnable(false);
				}
			}
		});
		
		// Sets the starting state from the field's current text, because the watcher only reacts
		// to later edits.
		setNextBtnEnable(edit_msisdn.getText() != null && edit_msisdn.getText().length() > 0);
		
		// The Next buttons are read again as TextView only to set their localized caption.
		textView = (TextView) view.findViewById(R.id.register_next);
		textView.setText(mApplication.getStringByApp(R.array.btn_next));
		textView = (TextView) view.findViewById(R.id.register_upper_next);
		textView.setText(mApplication.getStringByApp(R.array.btn_next));
		edit_msisdn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// mUpperNextLayout is assigned at the end of setView; this runs only on a later
				// touch, when it is already set.
				mUpperNextLayout.setVisibility(View.VISIBLE);
				mNextLayout.setVisibility(View.GONE);
				// Returning false leaves the touch unconsumed, so the field still handles it as
				// usual and takes focus.
				return false;
			}
		});
		
		FlexibleEditText edittext = (FlexibleEditText) view.findViewById(R.id.register_number_msisdn_edit);
		edittext.addListener(new KeyboardHideListener(){

			@Override
			public void onKeyboardHide() {

				mUpperNextLayout.setVisibility(View.GONE);
				mNextLayout.setVisibility(View.VISIBLE);
				
			}
			
		});
		
		// Starting placement: the bottom Next bar is shown and the upper one stays hidden until
		// the field is touched.
		mUpperNextLayout = view.findViewById(R.id.register_upper_layout);
		mUpperNextLayout.setVisibility(View.GONE);
		mNextLayout = view.findViewById(R.id.register_next_layout);
		mNextLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Only the background differs between the two states. Both buttons are set together and share
	 * one flag, so they always agree.
	 */
	private void setNextBtnEnable(boolean enable)
	{
		if(enable)
		{
			mNextButton.setBackgroundResource(R.drawable.btn_red_style);
			mUpperNextButton.setBackgroundResource(R.drawable.btn_red_style);
		}
        else
        {
        	mNextButton.setBackgroundResource(R.drawable.shape_btn_red_dim);
        	mUpperNextButton.setBackgroundResource(R.drawable.shape_btn_red_dim);
        }
        mIsNextBtnEnable = enable;
	}
}
