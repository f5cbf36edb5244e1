/*
 * Shows the trial description screen with localized text and a continue button, and reports the
 * button press to the hosting activity through TrialIntroListener.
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
import com.pelterel.aon.ui.setup.listener.TrialIntroListener;

public class TrialIntroFragment extends CommonFragment{
	
	/**
	 * Shared instance handed out by getInstance. After the first call, every caller gets this same
	 * object.
	 */
	private static TrialIntroFragment mFragment;
	private TrialIntroListener mListener;
	private TextView mContentTextView;
	
	public static TrialIntroFragment getInstance(){
		if(mFragment == null)
			mFragment = new TrialIntroFragment();
		return mFragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			// The host activity must implement TrialIntroListener, or attaching fails with a
			// ClassCastException naming the activity.
			mListener = (TrialIntroListener)activity;
		}catch(ClassCastException e){
			throw new ClassCastException(activity.toString() + " must implement TrialIntroListener");
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_trial_tnc, container, false);
        Button btn = (Button)view.findViewById(R.id.trial_tnc_confirm_next);
        mContentTextView = (TextView)view.findViewById(R.id.trial_tnc_introduce_desc_text);
        
        // Both texts are set from array resources through mApplication.getStringByApp, overriding
        // whatever the layout holds.
        mContentTextView.setText(mApplication.getStringByApp(R.array.msg_trial_desc));
        btn.setText(mApplication.getStringByApp(R.array.btn_continue));
        btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mListener was set in onAttach, which runs before the view is created, so it is
				// available by the time a click arrives.
				mListener.onTrialDescContinue();
			}
		});
        return view;
    }
}
