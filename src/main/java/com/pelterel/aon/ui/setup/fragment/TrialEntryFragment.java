/*
 * Offers the choice between starting a trial and buying, and forwards each button to the hosting
 * TrialEntryListener. onAttach requires the listener, and onCreateView sets the labels and click
 * handlers.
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
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.setup.listener.TrialEntryListener;

public class TrialEntryFragment extends CommonFragment {

	private TrialEntryListener mListener;
	
	/**
	 * Held statically, so once it is created getInstance returns the same fragment object on every
	 * call.
	 */
	private static TrialEntryFragment mFragment;
	
	public static TrialEntryFragment getInstance() {
		if (mFragment == null) {
			mFragment = new TrialEntryFragment();
		}
		return mFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (TrialEntryListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement TrialEntryListener");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View viewLayout = inflater.inflate(R.layout.fragment_trial_entry, container, false);
		Button btnAccept = (Button) viewLayout.findViewById(R.id.trial_entry_accept_trial);
		Button btnSkip = (Button) viewLayout.findViewById(R.id.trial_entry_skip_trial);
		
		// The button row starts hidden; its buttons are still labelled and wired below.
		viewLayout.findViewById(R.id.trial_entry_btn_layout).setVisibility(View.GONE);
		
		btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onAcceptTrial();				
			}
		});
		// The skip button carries the buy-now label and reports onAcceptSkipTrial.
		btnSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onAcceptSkipTrial();
			}
		});
		
		btnAccept.setText(mApplication.getStringByApp(R.array.btn_trial));
		btnSkip.setText(mApplication.getStringByApp(R.array.btn_buyNow));
		
		TextView descView = (TextView) viewLayout.findViewById(R.id.trial_entry_desc);
		descView.setText(mApplication.getStringByApp(R.array.msg_trial_selectDesc));
		
		return viewLayout;
	}

}
