/*
 * Fragment that builds a settings "about" screen. It shows the app version and five tappable rows:
 * quick tour, website, terms and conditions, privacy policy and FAQ. A tap on any row first raises
 * a behavior count for the current user's primary MSISDN through a new BehaviorCoordinator. It
 * then hands the tap to the host activity through OnMainSettingsClickedListener. onAttach must
 * bind that listener before any row can be tapped.
 */
package com.pelterel.aon.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.comm.BehaviorCoordinator;
import com.pelterel.aon.ui.comm.BehaviorCoordinator.Behavior;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;

public class MainSettingsAboutFragment extends CommonFragment {
	/**
	 * Host activity cast in onAttach; every row click calls through it, so it must be set before
	 * the view is used.
	 */
	OnMainSettingsClickedListener mListener;

	@Override
	public void onAttach(Activity activity) {
		try {
			// Fails fast at attach time if the host does not implement the listener, instead of a
			// later failure on the first tap.
			mListener = (OnMainSettingsClickedListener) activity;
		} catch (ClassCastException e) {
			// The rethrown exception keeps the same type but adds the host's name and the required
			// interface to the message.
			throw new ClassCastException(activity.toString()
					+ " must implement OnMainSettingsClickedListener");
		}
		super.onAttach(activity);
	}

	/**
	 * Only delegates to the base class; no state is restored from savedInstanceState.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_settings_main_about,
				container, false);

		// When the app was killed, the bare layout is returned with no labels, version or click
		// listeners. That means every row is inert until the view is rebuilt.
		if (isAppKilled()) {
			return v;
		}
		
		// Label strings come from array resources through mApplication.getStringByApp rather than
		// plain string resources.
		TextView version_label = (TextView) v.findViewById(R.id.settings_version_label);
		version_label.setText(mApplication.getStringByApp(R.array.label_version));
		// The version is prefixed with "V", so an app version of 2.3 is shown as "V2.3".
		String versionText = "V" + mApplication.getAppVersion();
        TextView version_text = (TextView) v.findViewById(R.id.settings_version_text);
        version_text.setText(versionText);
		
		TextView tour_label = (TextView) v.findViewById(R.id.settings_tour_label);
		tour_label.setText(mApplication.getStringByApp(R.array.label_setting_quick_tour));
		TextView tour_text = (TextView) v.findViewById(R.id.settings_tour_text);
		// INVISIBLE hides the value text but keeps its space in the row, unlike GONE. The website,
		// terms and privacy rows do the same.
		tour_text.setVisibility(View.INVISIBLE);
		View tour_layout = v.findViewById(R.id.settings_tour_layout);
		// The listener is on the whole row layout, so a tap anywhere in the row counts, not just
		// on the label.
		tour_layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				// A fresh coordinator is made per tap. The MSISDN is read from the user profile at
				// tap time, not when the view was built. The count is raised before the host is
				// told, and the other four rows keep this same order.
				BehaviorCoordinator behaviorCoordinator = new BehaviorCoordinator(mContext, mApplication);
				behaviorCoordinator.increaseBehaviorCount(
						UserProfileHandler.getInstance(mContext).getUserProfile().getPrimaryMsisdn(), 
						mApplication.isOTT(), 
						Behavior.QuickTour
						);
				mListener.onQuickTourClicked();
			}
			
		});
		
		TextView website_label = (TextView) v.findViewById(R.id.settings_website_label);
		website_label.setText(mApplication.getStringByApp(R.array.label_setting_website));
		TextView website_text = (TextView) v.findViewById(R.id.settings_website_text);
		website_text.setVisibility(View.INVISIBLE);
		View website_layout = v.findViewById(R.id.settings_website_layout);
		website_layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				BehaviorCoordinator behaviorCoordinator = new BehaviorCoordinator(mContext, mApplication);
				behaviorCoordinator.increaseBehaviorCount(
						UserProfileHandler.getInstance(mContext).getUserProfile().getPrimaryMsisdn(), 
						mApplication.isOTT(), 
						Behavior.ServiceWebsite
						);
				mListener.onServiceWebsiteClicked();
			}
			
		});
		
		TextView tnc_label = (TextView) v.findViewById(R.id.settings_tnc_label);
		tnc_label.setText(mApplication.getStringByApp(R.array.label_setting_TNC));
		TextView tnc_Text = (TextView) v.findViewById(R.id.settings_tnc_text);
		tnc_Text.setVisibility(View.INVISIBLE);
		View tnc_layout = v.findViewById(R.id.settings_tnc_layout);
		tnc_layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				BehaviorCoordinator behaviorCoordinator = new BehaviorCoordinator(mContext, mApplication);
				behaviorCoordinator.increaseBehaviorCount(
						UserProfileHandler.getInstance(mContext).getUserProfile().getPrimaryMsisdn(), 
						mApplication.isOTT(), 
						Behavior.TermsAndCondition
						);
				mListener.onTncClicked();

			}
			
		});
		
		TextView pp_label = (TextView) v.findViewById(R.id.settings_pp_label);
		pp_label.setText(mApplication.getStringByApp(R.array.label_payment_PP));
		TextView pp_text = (TextView) v.findViewById(R.id.settings_pp_text);
		pp_text.setVisibility(View.INVISIBLE);
		View pp_layout = v.findViewById(R.id.settings_pp_layout);
		pp_layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				BehaviorCoordinator behaviorCoordinator = new BehaviorCoordinator(mContext, mApplication);
				behaviorCoordinator.increaseBehaviorCount(
						UserProfileHandler.getInstance(mContext).getUserProfile().getPrimaryMsisdn(), 
						mApplication.isOTT(), 
						Behavior.PrivacyPolicy
						);
				mListener.onPpClicked();
			}
			
		});
		
		// Unlike the other four rows, the FAQ row has no value text to hide.
		TextView faq_label = (TextView) v.findViewById(R.id.settings_faq_label);
		faq_label.setText(mApplication.getStringByApp(R.array.label_faq));
		
		View faq_layout = v.findViewById(R.id.settings_faq_layout);
		faq_layout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				BehaviorCoordinator behaviorCoordinator = new BehaviorCoordinator(mContext, mApplication);
				behaviorCoordinator.increaseBehaviorCount(
						UserProfileHandler.getInstance(mContext).getUserProfile().getPrimaryMsisdn(), 
						mApplication.isOTT(), 
						Behavior.FAQ
						);
				mListener.onFAQClicked();
			}
			
		});
		
		return v;
	}

	/**
	 * Only delegates to the base class; the labels are not refreshed on resume.
	 */
	public void onResume() {
		super.onResume();
	}

}
