/*
 * Shows and edits the settings of the selected secondary number. onCreateView inflates the layout,
 * caches the rows and EC widgets that are rebound later, and sets the captions through
 * refreshWording; onResume and updateUITheme then call setView to fill in values, themed images
 * and click listeners. Click handlers change the shared mSecondaryNumber in place and hand it to
 * the host activity through OnSettingsClickedListener, which onAttach requires; several first
 * count a behavior against the primary MSISDN. updateSettingsView repaints only the caller-ID
 * switch and the incoming-call ticks. EC numbers get fewer rows, a service-website link in place
 * of roaming help, and a document-upload panel.
 */
package com.pelterel.aon.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.config.AonApi;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.comm.BehaviorCoordinator;
import com.pelterel.aon.ui.comm.fragment.AonThemeFragment;
import com.pelterel.aon.ui.setup.WebappActivity;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.LogManager;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SettingsFragment extends AonThemeFragment {

	/**
	 * Host activity, set in onAttach; every click handler in setView reports through it, so it
	 * must be non-null before any click.
	 */
	private OnSettingsClickedListener mListener;

	/**
	 * Number being edited. Click handlers mutate this same object before passing it to
	 * onSettingsChanged, so the host receives the updated instance. It is replaced only in
	 * onCreateView (when null) and in updateUITheme.
	 */
	private SecondaryNumber mSecondaryNumber;

	/**
	 * Incoming-call and caller-ID rows are cached in onCreateView. setView attaches their
	 * listeners through these fields, not through the view it is given, so onCreateView must have
	 * run first.
	 */
	private View mMyPhoneLayout;
	private View mVoiceMailLayout;
	private View mCallerIdLayout;

	/**
	 * EC document panel widgets. setView fills and shows them only for an EC number and hides the
	 * panel otherwise.
	 */
	private View mEcDocLayout;
	private TextView mEcDocIdStateLbl;
	private TextView mEcDocIdValueLbl;
	private TextView mEcDocPhotoStateLbl;
	private TextView mEcDocPhotoValueLbl;
	private TextView mEcDocNotesLbl;
	private Button mEcDocButton;

	/**
	 * Override the onAttach method in order to make sure the attached activity implemented
	 * the OnSettingsClickedListener.
	 */
	@Override
	public void onAttach(Activity activity) {
		// The cast runs before super.onAttach, so a host lacking the interface fails with a
		// readable message before the base class attaches.
		try {
			mListener = (OnSettingsClickedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnSettingsClickedListener");
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Values and click listeners are bound again on every resume, so changes made while the
		// screen was hidden show up. Nothing is bound when the app was killed.
		if (isAppKilled()) {
			return;
		}
		setView(getView());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_secondary, container, false);

		// With the app killed, the bare layout is returned: mSecondaryNumber and the cached rows
		// stay unset. onResume makes the same check, so setView never runs on those null fields.
		if (isAppKilled()) {
			return view;
		}
		// Fetched only when null, so a number already set on this instance by updateUITheme
		// survives view recreation.
		if (mSecondaryNumber == null) {
			mSecondaryNumber = mApplication.getSelectedSecondaryNumber();
		}

		mMyPhoneLayout = view.findViewById(R.id.settings_my_phone_layout);
		mVoiceMailLayout = view.findViewById(R.id.settings_voice_mail_layout);
		mCallerIdLayout = view.findViewById(R.id.settings_callerid_layout);
		
		mEcDocLayout = view.findViewById(R.id.settings_ec_doc_layout);
		mEcDocIdStateLbl = (TextView)view.findViewById(R.id.settings_ec_doc_id_state);
		mEcDocIdValueLbl = (TextView)view.findViewById(R.id.settings_ec_doc_id_value);
		mEcDocPhotoStateLbl = (TextView)view.findViewById(R.id.settings_ec_doc_photo_state);
		mEcDocPhotoValueLbl = (TextView)view.findViewById(R.id.settings_ec_doc_photo_value);
		mEcDocNotesLbl = (TextView)view.findViewById(R.id.settings_ec_doc_notes);
		mEcDocButton = (Button)view.findViewById(R.id.settings_ec_doc_submit);
		

		// Passing the new view keeps refreshWording from calling setView here, because getView()
		// is still null at this point; values and listeners are bound later in onResume.
		refreshWording(view);

		return view;
	}

	/**
	 * Sets the captions and decides which rows are visible. With a null argument it falls back to
	 * getView() and then also calls setView, so the values follow the new wording. With a view
	 * passed in, as onCreateView does, it only sets wording. It returns silently when no view
	 * exists yet.
	 */
	public void refreshWording(View view) {
		boolean isViewGiven = view != null;

		if (view == null) {
			view = getView();
		}

		if (view == null) {
			return;
		}

		TextView label = (TextView) view.findViewById(R.id.settings_label_label);
		label.setText(mApplication.getStringByApp(R.array.label_settings_label));

		TextView prefixLabel = (TextView) view.findViewById(R.id.settings_prefix_label);
		prefixLabel.setText(mApplication.getStringByApp(R.array.label_settings_prefix));

		TextView substatuslabel = (TextView) view.findViewById(R.id.settings_substatus_label);
		substatuslabel.setText(mApplication.getStringByApp(R.array.label_settings_substatus));

		TextView incomingCallLabel = (TextView) view.findViewById(R.id.settings_incoming_option_label);
		incomingCallLabel.setText(mApplication.getStringByApp(R.array.label_settings_incoming_call));

		TextView myPhoneLabel = (TextView) view.findViewById(R.id.settings_my_phone_label);
		myPhoneLabel.setText(mApplication.getStringByApp(R.array.label_settings_my_phone));

		TextView voiceMailLabel = (TextView) view.findViewById(R.id.settings_voice_mail_label);
		voiceMailLabel.setText(mApplication.getStringByApp(R.array.label_settings_voice_mail));

		TextView callerIdLabel = (TextView) view.findViewById(R.id.settings_callerid_label);
		callerIdLabel.setText(mApplication.getStringByApp(R.array.label_settings_caller_id));

		Button deleteBtn = (Button) view.findViewById(R.id.settings_delete_btn);
		deleteBtn.setText(mApplication.getStringByApp(R.array.btn_setting_deleteNumber));
		
		//EC
		view.findViewById(R.id.settings_ec_doc_layout).setVisibility(View.GONE);

		// hide roaming settings if OTT or in trial
		if (mApplication.isOTT() == false && mApplication.isInTrial() == false) {
			view.findViewById(R.id.settings_roaming_main_layout).setVisibility(View.VISIBLE);
			TextView roamingLabel = (TextView) view.findViewById(R.id.settings_roaming_label);
			roamingLabel.setText(mApplication.getStringByApp(R.array.btn_setting_overseas));
		} else {
			view.findViewById(R.id.settings_roaming_main_layout).setVisibility(View.GONE);
		}

		//EC
		if (mSecondaryNumber.isEcNumber()) {
			// EC numbers hide the prefix, delete, caller-ID and restore rows and relabel voice
			// mail. They force the roaming row visible with a service-website caption even when
			// the OTT or trial check above hid it; the row's click handler in setView then opens
			// the EC website.
			View prefixView = view.findViewById(R.id.settings_prefix_layout);
			prefixView.setVisibility(View.GONE);

			View deleteView = view.findViewById(R.id.settings_delete_btn);
			deleteView.setVisibility(View.GONE);
			
			View callerIdView = view.findViewById(R.id.settings_callerid_contauner);
			callerIdView.setVisibility(View.GONE);

			View restoreView = view.findViewById(R.id.settings_restore_container);
			restoreView.setVisibility(View.GONE);

			voiceMailLabel = (TextView) view.findViewById(R.id.settings_voice_mail_label);
			voiceMailLabel.setText(mApplication.getStringByApp(R.array.ec_setting_direct_voicemail));
			
			View roamingLayout = view.findViewById(R.id.settings_roaming_main_layout);
			roamingLayout.setVisibility(View.VISIBLE);
			TextView roamingLabel = (TextView) view.findViewById(R.id.settings_roaming_label);
			roamingLabel.setText(mApplication.getStringByApp(R.array.ec_setting_service_website));
		}
		
		if (!isViewGiven) {
			setView(getView());
		}
	}

	/**
	 * Binds values, themed images and every click listener; it runs on each resume and after a
	 * theme change. The theme suffix is appended to drawable names, e.g. "btn_common_tick_" +
	 * suffix, while the off switch image takes no suffix. A null view returns without doing
	 * anything.
	 */
	public void setView(View view) {
		if (view == null) {
			return;
		}

		String suffix = mSecondaryNumber.getTheme().getSuffix();
		AppLanguageInterface.AppLanguage lang = mApplication.getAppLanguage();
		boolean isChinese = false;
		if (lang == AppLanguageInterface.AppLanguage.Chinese) {
			isChinese = true;
		}

		TextView label = (TextView) view.findViewById(R.id.settings_label_text);
		label.setText(mSecondaryNumber.getLabel());

		TextView prefixText = (TextView) view.findViewById(R.id.settings_prefix_text);
		prefixText.setText(mSecondaryNumber.getPrefix());

		View myPhoneTick = view.findViewById(R.id.settings_my_phone_tick);
		View voiceMailTick = view.findViewById(R.id.settings_voice_mail_tick);

		// Only the exact code "MP" ticks my phone; any other value, not just "VM", ticks voice
		// mail. getIncomingCallsTo must not return null here.
		boolean isMyPhone = mSecondaryNumber.getIncomingCallsTo().equals("MP");
		myPhoneTick.setVisibility(isMyPhone ? View.VISIBLE : View.INVISIBLE);
		voiceMailTick.setVisibility(isMyPhone ? View.INVISIBLE : View.VISIBLE);

		myPhoneTick.setBackgroundResource(getResourcesId("btn_common_tick_" + suffix));
		voiceMailTick.setBackgroundResource(getResourcesId("btn_common_tick_" + suffix));

		ImageView labelArrow = (ImageView) view.findViewById(R.id.settings_label_arrow);
		labelArrow.setImageResource(getResourcesId("btn_common_next_big_" + suffix));

		if (mSecondaryNumber.isShowCallId()) {
			ImageView switchImage = (ImageView) view.findViewById(R.id.settings_callerid_switch);
			switchImage.setImageResource(getResourcesId("switch_on_" + suffix));
		} else {
			ImageView switchImage = (ImageView) view.findViewById(R.id.settings_callerid_switch);
			switchImage.setImageResource(getResourcesId("switch_off"));
		}

		// update contract upgrade button show
		Button contractUpgradeBtn = (Button) view.findViewById(R.id.settings_contract_upgrade_btn);
		// In trial the button offers registration. Otherwise only plans "D" or "M", in either
		// case, show it, with OTT or postpaid wording; every other plan hides it. The plan is read
		// from the application's selected number, not from mSecondaryNumber.
		if (mApplication.isInTrial()) {
			contractUpgradeBtn.setVisibility(View.VISIBLE);
			contractUpgradeBtn.setText(mApplication.getStringByApp(R.array.btn_setting_registerNow));
		} else {
			if (mApplication.getSelectedSecondaryNumber().getPlan().equalsIgnoreCase("D")
					|| mApplication.getSelectedSecondaryNumber().getPlan().equalsIgnoreCase("M")) {
				contractUpgradeBtn.setVisibility(View.VISIBLE);

				if (mApplication.isOTT()) {
					contractUpgradeBtn.setText(mApplication.getStringByApp(R.array.btn_setting_upgradePlan));
				} else {
					contractUpgradeBtn.setText(mApplication.getStringByApp(R.array.btn_setting_upgradePlanPostpaid));
				}

			} else {
				contractUpgradeBtn.setVisibility(View.GONE);
			}
		}

		// set label
		TextView backupLbl = (TextView) view.findViewById(R.id.settings_backup_label);
		backupLbl.setText(mApplication.getStringByApp(R.array.btn_backupSMS));
		// setOnClickListener replaces any earlier listener, so binding again on every resume does
		// not stack handlers. The backup row counts BackUpMessages before notifying the host.
		view.findViewById(R.id.settings_backup_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// Behavior counts are keyed by the primary MSISDN from the user profile, along with
			// the OTT flag.
			new BehaviorCoordinator(mContext, mApplication).increaseBehaviorCount(
					UserProfileHandler.getInstance(mContext).getUserProfile().getPrimaryMsisdn(), mApplication.isOTT(),
						BehaviorCoordinator.Behavior.BackUpMessages);
				
				mListener.onBackupSmsClicked();
			}
		});
		
		TextView restoreLabel = (TextView) view.findViewById(R.id.settings_restore_label);
		restoreLabel.setText(mApplication.getStringByApp(R.array.label_settings_restore_contact));
		
		View restoreLayout = view.findViewById(R.id.settings_restore_layout);
		// Counts RemoveContactsFromThisPhonebook, then notifies the host.
		restoreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			new BehaviorCoordinator(mContext, mApplication).increaseBehaviorCount(
					UserProfileHandler.getInstance(mContext).getUserProfile().getPrimaryMsisdn(), mApplication.isOTT(),
						BehaviorCoordinator.Behavior.RemoveContactsFromThisPhonebook);
			
				mListener.onRestoreClicked();
			
			}
		});

		// set listener
		View substatusLayout = view.findViewById(R.id.settings_substatus_layout);
		substatusLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mListener.onSubStatusClicked();
			}
		});
		
		View labelRow = view.findViewById(R.id.settings_label_row);
		labelRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onLabelClicked();
			}
		});

		// Tapping the target that is already selected returns early, so onSettingsChanged fires
		// only on a real change. The ticks are not repainted here; updateSettingsView repaints
		// them.
		mMyPhoneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSecondaryNumber.getIncomingCallsTo().equals("MP")) {
					return;
				}

				mSecondaryNumber.setIncomingCallsTo("MP");
				mListener.onSettingsChanged(mSecondaryNumber, false);
			}
		});

		mVoiceMailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSecondaryNumber.getIncomingCallsTo().equals("VM")) {
					return;
				}

				mSecondaryNumber.setIncomingCallsTo("VM");
				mListener.onSettingsChanged(mSecondaryNumber, false);
			}
		});

		// Flips the caller-ID flag on every tap, counts ShowMyCallerID and always reports. Unlike
		// the incoming-call rows, it has no early return.
		mCallerIdLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSecondaryNumber.isShowCallId()) {
					mSecondaryNumber.setIsShowCallId(false);
				} else {
					mSecondaryNumber.setIsShowCallId(true);
				}
			
				new BehaviorCoordinator(mContext, mApplication).increaseBehaviorCount(
						UserProfileHandler.getInstance(mContext).getUserProfile().getPrimaryMsisdn(), mApplication.isOTT(),
						BehaviorCoordinator.Behavior.ShowMyCallerID);
				
				mListener.onSettingsChanged(mSecondaryNumber, false);
			}
		});

		// Counts DeleteThisNumber before the host handles the deletion.
		Button deleteBtn = (Button) view.findViewById(R.id.settings_delete_btn);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			new BehaviorCoordinator(mContext, mApplication).increaseBehaviorCount(
					UserProfileHandler.getInstance(mContext).getUserProfile().getPrimaryMsisdn(), mApplication.isOTT(),
						BehaviorCoordinator.Behavior.DeleteThisNumber);
			
				mListener.onDeleteClicked();
			}
		});
		
		Button upgradeBtn = (Button) view.findViewById(R.id.settings_contract_upgrade_btn);
		upgradeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Passes the current trial flag, which also decided whether the button reads as
				// register or upgrade.
				mListener.onUpgradePlanClicked(mApplication.isInTrial());
			}
		});

		View roamingHelpLayout = view.findViewById(R.id.settings_roaming_layout);
		roamingHelpLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For EC numbers, an English UI opens the English site and every other language
				// opens the Chinese one, both in a browser through ACTION_VIEW. Other numbers go
				// to the host's roaming help.
				if (mSecondaryNumber.isEcNumber()) {
					String ecWebSite = AonApi.SERVICE_WEBSITE_EC_CHI;
					AppLanguageInterface.AppLanguage applang = mApplication.getAppLanguage();
					if (applang == AppLanguageInterface.AppLanguage.English) {
						ecWebSite = AonApi.SERVICE_WEBSITE_EC_ENG;
					}
					Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
					launchBrowser.setData(Uri.parse(ecWebSite));
					startActivity(launchBrowser);
				} else {
					mListener.onRoamingHelpClicked();
				}
			}
		});

		// show trial end date only while in trial
		if (mApplication.isInTrial()) {

			view.findViewById(R.id.settings_trial_end_label).setVisibility(View.VISIBLE);

			// show end date
			DateTimeFormatter formatter4Y2D = DateTimeFormat.forPattern("yyyy-MM-dd");
			// Every "xxx" in the localized message is replaced by the trial end printed as a
			// four-digit year, two-digit month and two-digit day joined by hyphens.
			String dateString = mApplication.getStringByApp(R.array.msg_setting_trialEndDate);

			DateTime trialEnd = new DateTime(mApplication.getTrialEnd());
			String endDate = formatter4Y2D.print(trialEnd);
			dateString = dateString.replace("xxx", endDate);
			TextView trialEndLabel = (TextView) view.findViewById(R.id.settings_trial_end_label);
			trialEndLabel.setText(dateString);
		} else {
			view.findViewById(R.id.settings_trial_end_label).setVisibility(View.GONE);
		}
		
		//EC
		if (!mSecondaryNumber.isEcNumber()){
			mEcDocLayout.setVisibility(View.GONE);
		}else{
			//EC
			String ecIdSubmitted = mApplication.getDataFromDevice("PREF_EC_ID_KEY");
			String ecDocSubmitted = mApplication.getDataFromDevice("PREF_EC_DOC_KEY");
			// Only the exact string "Y" counts as submitted, so a null or any other stored value
			// reads as not submitted.
			boolean isIdSubmitted = "Y".equals(ecIdSubmitted);
			boolean isDocSubmitted = "Y".equals(ecDocSubmitted);
			
			mEcDocIdStateLbl.setText(mApplication.getStringByApp(R.array.ec_doc_id));
			mEcDocPhotoStateLbl.setText(mApplication.getStringByApp(R.array.ec_doc_image));
			mEcDocNotesLbl.setText(mApplication.getStringByApp(R.array.ec_doc_notes));
			mEcDocIdValueLbl.setText(mApplication.getStringByApp(isIdSubmitted ? R.array.ec_doc_submitted : R.array.ec_doc_not_submitted));
			mEcDocPhotoValueLbl.setText(mApplication.getStringByApp(isDocSubmitted ? R.array.ec_doc_submitted : R.array.ec_doc_not_submitted));
			// The submit button hides only when both parts are submitted; an ID of "Y" with the
			// photo flag unset keeps it visible.
			mEcDocButton.setVisibility((isIdSubmitted && isDocSubmitted) ? View.GONE : View.VISIBLE);
			mEcDocButton.setText(mApplication.getStringByApp(R.array.ec_doc_submit_now));
			mEcDocButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					LogManager.i("UPLOAD DOC", "onClick 2");
					// Opens the web-app screen on its EC upload page; getActivity() must be
					// non-null when the click arrives.
					Intent i = new Intent(getActivity().getApplicationContext(), WebappActivity.class);
					i.putExtra("page", WebappActivity.PAGE_EC_UPLOAD_DOC);
					startActivity(i);
				}
			});
			mEcDocLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Lighter refresh that repaints only the caller-ID switch and the two incoming-call ticks from
	 * mSecondaryNumber, without touching text or listeners. It does nothing when there is no view.
	 */
	public void updateSettingsView() {
		View view = getView();
		if (view == null) {
			return;
		}

		String suffix = mSecondaryNumber.getTheme().getSuffix();
		AppLanguageInterface.AppLanguage lang = mApplication.getAppLanguage();
		boolean isChinese = false;
		if (lang == AppLanguageInterface.AppLanguage.Chinese) {
			isChinese = true;
		}

		boolean isMyPhone = mSecondaryNumber.getIncomingCallsTo().equals("MP");

		if (mSecondaryNumber.isShowCallId()) {
			ImageView switchImage = (ImageView) view.findViewById(R.id.settings_callerid_switch);
			switchImage.setImageResource(getResourcesId("switch_on_" + suffix));
		} else {
			ImageView switchImage = (ImageView) view.findViewById(R.id.settings_callerid_switch);
			switchImage.setImageResource(getResourcesId("switch_off"));
		}
		view.findViewById(R.id.settings_my_phone_tick).setVisibility(isMyPhone ? View.VISIBLE : View.INVISIBLE);
		view.findViewById(R.id.settings_voice_mail_tick).setVisibility(isMyPhone ? View.INVISIBLE : View.VISIBLE);

	}

	public SecondaryNumber getSecondaryNumber() {
		// Returns the same instance the click handlers mutate, not a copy made here.
		return mSecondaryNumber;
	}

	@Override
	public void updateUITheme() {
		super.updateUITheme();
		// Reloads the application's current selection before rebinding, so setView uses that
		// number's theme suffix and values.
		mSecondaryNumber = mApplication.getSelectedSecondaryNumber();
		if (getView() != null) {
			setView(getView());
		}
	}

}
