/*
 * Shows a single message with an OK button and calls onPreSetupAonLabelNextClick on the host
 * activity when it is pressed. It reuses the payment-success layout: onCreateView finds the views
 * and setView fills in the text and the click handler.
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
import com.pelterel.aon.ui.setup.listener.PreSetupAonLabelListener;

public class PreSetupAonLabelFragment extends CommonFragment {

	private PreSetupAonLabelListener mListener;

	private Button mNextBtn;
	private TextView mDesc1Text;
	private TextView mDesc2Text;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (PreSetupAonLabelListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement SetupSuccessListener");
		}
	}

	/**
	 * Takes no arguments; the screen's content comes entirely from app strings.
	 */
	public static PreSetupAonLabelFragment getInstance(){
		PreSetupAonLabelFragment fragment = new PreSetupAonLabelFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_payment_success, container, false);
		// When isAppKilled() is true, the bare layout is returned and the view fields stay null,
		// so setView is never reached.
		if(isAppKilled()) return rootView;
		mDesc1Text = (TextView) rootView.findViewById(R.id.payment_success_desc1_text);
		mDesc2Text = (TextView) rootView.findViewById(R.id.payment_success_desc2_text);
		mNextBtn = (Button) rootView.findViewById(R.id.payment_success_next);

		setView(rootView);

		return rootView;
	}
	
	private void setView(View v){
		String desc;
		// Only the first description view gets text; the second keeps whatever the layout defines.
		desc = this.mApplication.getStringByApp(R.array.msg_post_updateLabel);
		mDesc1Text.setText(desc);
		mNextBtn.setText(this.mApplication.getStringByApp(R.array.btn_ok));
		mNextBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mListener.onPreSetupAonLabelNextClick();
			}
		});
	}
	
}
