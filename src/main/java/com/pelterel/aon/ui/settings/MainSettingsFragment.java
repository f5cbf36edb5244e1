/*
 * Builds the main settings screen from a fixed layout of rows for language, account, share, rating
 * and about. It gives each row a label in the app's current language and sends each tap to the
 * host activity through OnMainSettingsClickedListener. The host is captured in onAttach, so the
 * click handlers set up in onCreateView depend on attach having run first. Every row except about
 * also records a behavior count against the user's primary msisdn before it notifies the host.
 */
package com.pelterel.aon.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.comm.BehaviorCoordinator;
import com.pelterel.aon.ui.comm.BehaviorCoordinator.Behavior;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;

public class MainSettingsFragment extends CommonFragment {

	/**
	 * The host activity, set in onAttach; it stays null until the fragment is attached.
	 */
	OnMainSettingsClickedListener mListener;
	
	@Override
	public void onAttach(Activity activity) {
		try {
			// The host must implement the listener; otherwise the cast fails and is rethrown with
			// a message naming the activity.
			mListener = (OnMainSettingsClickedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnMainSettingsClickedListener");
		}
		// The cast runs before super.onAttach, so a host that does not implement the listener
		// throws before the base class sees the attach.
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_settings_main, container, false);
		// When isAppKilled reports true, the bare layout is returned with no labels, visibility
		// changes or click handlers applied.
		if (isAppKilled()) return v;

		/* Language section */
		((TextView)v.findViewById(R.id.settings_language_label)).setText(mApplication.getStringByApp(R.array.label_language));
		((TextView)v.findViewById(R.id.settings_language_text)).setText(mApplication.getStringByApp(R.array.ID));
		v.findViewById(R.id.settings_language_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A new BehaviorCoordinator is built on each tap, and the profile is looked up at
				// tap time, so the count goes to whatever primary msisdn is current then.
				new BehaviorCoordinator(mContext, mApplication).increaseBehaviorCount(UserProfileHandler.getInstance(mContext).getUserProfile().getPrimaryMsisdn(), mApplication.isOTT(), Behavior.Language);
				mListener.onLanguageClicked();
			}
		});

		/* Account section */
		((TextView)v.findViewById(R.id.settings_account_label)).setText(mApplication.getStringByApp(R.array.label_myAccount));
		((TextView)v.findViewById(R.id.settings_account_text)).setVisibility(View.INVISIBLE);
		v.findViewById(R.id.settings_account_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// During a trial the tap does nothing: no behavior is counted and the host is not
				// called.
				if(!mApplication.isInTrial()){
					new BehaviorCoordinator(mContext, mApplication).increaseBehaviorCount(UserProfileHandler.getInstance(mContext).getUserProfile().getPrimaryMsisdn(), mApplication.isOTT(), Behavior.AccountDetailsAndTopUp);
					mListener.onAccountClicked();
				}
			}
		});
		// The account row is shown only for OTT; for other types it is GONE, so its handler can
		// never fire.
		if(mApplication.isOTT()){
			v.findViewById(R.id.settings_account_layout).setVisibility(View.VISIBLE);
			// In a trial the row stays visible and tappable but its label takes the divider
			// colour, matching the handler above that ignores taps.
			if(mApplication.isInTrial()){
				((TextView)v.findViewById(R.id.settings_account_label)).setTextColor(getResources().getColor(R.color.divider));
			}
		}else{
			v.findViewById(R.id.settings_account_layout).setVisibility(View.GONE);
		}
		
		/* Share section */
		((TextView)v.findViewById(R.id.settings_share_label)).setText(mApplication.getStringByApp(R.array.label_tellAFriend));
		((TextView)v.findViewById(R.id.settings_share_text)).setVisibility(View.INVISIBLE);
		v.findViewById(R.id.settings_share_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new BehaviorCoordinator(mContext, mApplication).increaseBehaviorCount(UserProfileHandler.getInstance(mContext).getUserProfile().getPrimaryMsisdn(), mApplication.isOTT(), Behavior.TellAFriend);
				mListener.onShareClicked();
			}
		});

		/* Rate this app section */
		((TextView)v.findViewById(R.id.settings_ratting_label)).setText(mApplication.getStringByApp(R.array.label_setting_rate_this_app));
		((TextView)v.findViewById(R.id.settings_ratting_text)).setVisibility(View.INVISIBLE);
		v.findViewById(R.id.settings_ratting_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new BehaviorCoordinator(mContext, mApplication).increaseBehaviorCount(UserProfileHandler.getInstance(mContext).getUserProfile().getPrimaryMsisdn(), mApplication.isOTT(), Behavior.RateThisApp);
				mListener.onRattingClicked();
			}
		});

		/* About section */
		((TextView)v.findViewById(R.id.settings_about_label)).setText(mApplication.getStringByApp(R.array.label_about));
		((TextView)v.findViewById(R.id.settings_about_text)).setVisibility(View.INVISIBLE);
		v.findViewById(R.id.settings_about_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Unlike the other rows, about notifies the host without recording a behavior
				// count.
				mListener.onAboutClicked();
			}
		});
		
		return v;
	}
		
	@Override
	public void onResume() {
		super.onResume();
		
	}
}
