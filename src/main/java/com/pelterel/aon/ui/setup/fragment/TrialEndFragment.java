/*
 * Shows the end-of-trial message and a buy button that reports to the hosting TrialEndListener.
 * The arguments decide the text: a plain expiry message, or, when the trial ends within seven
 * days, a message that names the kept number. onCreate reads the arguments, and onCreateView
 * builds the text and wires the button.
 */
package com.pelterel.aon.ui.setup.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.SecondaryNumberHandler;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.setup.listener.TrialEndListener;

public class TrialEndFragment extends CommonFragment {
	
	private boolean mIsEndWithin7days = false;
	private TrialEndListener mListener;

	/**
	 * Key used to look up the SecondaryNumber; it is read only when mIsEndWithin7days is true.
	 */
	private String mSecondaryNumber = "";
	
	public static TrialEndFragment getInstance(boolean isEndWithin7days, String secondaryNumber) {
		TrialEndFragment frg = new TrialEndFragment();
		Bundle arg = new Bundle();
		arg.putBoolean("isEndWithin7days", isEndWithin7days);
		arg.putString("secondaryNumber", secondaryNumber);
		frg.setArguments(arg);
		return frg;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Without arguments the defaults stay: not within seven days and an empty number.
		if (getArguments() != null) {
			mIsEndWithin7days = getArguments().getBoolean("isEndWithin7days");
			mSecondaryNumber = getArguments().getString("secondaryNumber");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (TrialEndListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement TrialEndListener");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View viewLayout = inflater.inflate(R.layout.fragment_trial_end, container, false);
		Button btn = (Button) viewLayout.findViewById(R.id.trial_end_next);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes on the same flag that chose the message text.
				mListener.onRegisterClicked(mIsEndWithin7days);
			}
		});
		btn.setText(mApplication.getStringByApp(R.array.btn_buyNow));
		
		TextView descView = (TextView) viewLayout.findViewById(R.id.trial_end_desc);
		String desc = "";
		if (mIsEndWithin7days == false) {
			desc = mApplication.getStringByApp(R.array.msg_trial_expiredDesc);
		}
		else {
			// Looks up the stored number and writes its display form over the "xxxxxxxx"
			// placeholder in the message.
			SecondaryNumber number = SecondaryNumberHandler.getInstance(mContext).getSecondaryNumber(mSecondaryNumber);
			desc = mApplication.getStringByApp(R.array.msg_trial_expiredDescKeepNumChoosePlan).replace("xxxxxxxx", PhoneNumUtil.displayAonNumIgnorePrefix(number, number.getMsisdn()));
		}
		
		descView.setText(desc);
		
		return viewLayout;
	}
}
