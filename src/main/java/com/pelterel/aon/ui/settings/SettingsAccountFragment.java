/*
 * Shows the account balance, next bill date and monthly fee passed in through getInstance, along
 * with two top-up buttons and a list of the user's secondary numbers. Taps go to the host activity
 * through OnSettingsAccountClickedListener, which is captured in onAttach. onCreateView reads the
 * three values from the arguments bundle, so the fragment must be created with getInstance.
 * updateAccountInfo later rewrites the same three text views in place, and
 * setServiceFeeSummaryView builds one tappable row for each secondary number that can have a
 * service.
 */
package com.pelterel.aon.ui.settings;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelterel.aon.AonApplication;
import com.pelterel.aon.R;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.SecondaryNumberHandler;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.comm.BehaviorCoordinator;
import com.pelterel.aon.ui.comm.BehaviorCoordinator.Behavior;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.custom.MaxHeightScrollView;
import com.priretec.vakalibrary.AppLanguageInterface;

import java.util.ArrayList;

public class SettingsAccountFragment extends CommonFragment {
	/**
	 * The host activity, set in onAttach; the click handlers call it, so they rely on attach
	 * having happened.
	 */
	private OnSettingsAccountClickedListener mListener;
	private Button mTopupBtn1;
	private Button mTopupBtn2;
	@Override
	public void onAttach(Activity activity) {
		// Here super runs before the cast, so the base class is attached even when the host then
		// fails the listener check.
		super.onAttach(activity);
		try {
			mListener = (OnSettingsAccountClickedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnSettingsAccountClickedListener");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Packs the three display strings under the keys onCreateView reads back. A null value is
	 * later shown as "HK$null" through string concatenation.
	 */
	public static SettingsAccountFragment getInstance(String balance, String nextBillDate, String billAmount){
		SettingsAccountFragment mInstance = new SettingsAccountFragment();
		Bundle args = new Bundle();
		args.putString("balance", balance);
		args.putString("nextBillDate", nextBillDate);
		args.putString("billAmount", billAmount);
		mInstance.setArguments(args);
		return mInstance;
	}
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_settings_account, container, false);
		// When isAppKilled reports true, the layout is returned with no text, listeners or
		// secondary-number rows filled in.
		if (isAppKilled()) return v;
		// Account Balance, Bill Date, Monthly Fee
		((TextView)v.findViewById(R.id.settings_account_balance_label)).setText(mApplication.getStringByApp(R.array.label_AccountBalance));
		((TextView)v.findViewById(R.id.settings_account_date_label)).setText(mApplication.getStringByApp(R.array.label_AccountBalance_BillDate));
		((TextView)v.findViewById(R.id.settings_account_amount_label)).setText(mApplication.getStringByApp(R.array.label_AccountBalance_monthlyFee));
		
		// getArguments() is null unless arguments were set, as getInstance does; without them
		// these calls throw.
		String balance = getArguments().getString("balance");
		String nextBillDate = getArguments().getString("nextBillDate");
		String billAmount = getArguments().getString("billAmount");
		((TextView)v.findViewById(R.id.settings_account_balance_text)).setText("HK$"+balance);
		((TextView)v.findViewById(R.id.settings_account_amount_text)).setText("HK$"+billAmount);
		((TextView)v.findViewById(R.id.settings_account_date_text)).setText(nextBillDate);
		
		// Topup button
		mTopupBtn1 = (Button) v.findViewById(R.id.settings_account_topup_1);
		mTopupBtn2 = (Button) v.findViewById(R.id.settings_account_topup_2);
		mTopupBtn1.setText(mApplication.getStringByApp(R.array.btn_settings_topup108));
		mTopupBtn2.setText(mApplication.getStringByApp(R.array.btn_settings_topup208));
		// Each top-up button records its own behavior type for the current primary msisdn, then
		// tells the host which of the two buttons was tapped.
		mTopupBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new BehaviorCoordinator(mContext, mApplication).increaseBehaviorCount(UserProfileHandler.getInstance(mContext).getUserProfile().getPrimaryMsisdn(), mApplication.isOTT(), Behavior.TopUpButton48);
				mListener.onTopup1Clicked(); 
			}
		});
		
		mTopupBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new BehaviorCoordinator(mContext, mApplication).increaseBehaviorCount(UserProfileHandler.getInstance(mContext).getUserProfile().getPrimaryMsisdn(), mApplication.isOTT(), Behavior.TopUpButton98);
				mListener.onTopup2Clicked(); 
			}
		});
		
		// Both top-up buttons appear only for the Otti and Ottr service types; for any other type
		// they are GONE.
		if(mApplication.getServiceType()==AonApplication.ServiceType.Otti || mApplication.getServiceType()==AonApplication.ServiceType.Ottr){
			mTopupBtn1.setVisibility(View.VISIBLE);
			mTopupBtn2.setVisibility(View.VISIBLE);
		}else{
			mTopupBtn1.setVisibility(View.GONE);
			mTopupBtn2.setVisibility(View.GONE);
		}
		
		// service fee summary view
		setServiceFeeSummaryView(v);
		
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void changeLanguage(AppLanguageInterface.AppLanguage lang) {
		super.changeLanguage(lang);
	}
	
	/**
	 * Refreshes the three account values with the same formatting as onCreateView: an HK$ prefix
	 * on the two amounts and the date as given.
	 */
	public void updateAccountInfo(String balance, String nextBillDate, String billAmount){

		View v = this.getView();
		// getView() is null before onCreateView or after the view is destroyed; the update is then
		// dropped silently.
		if (v==null) return;
		
		((TextView)v.findViewById(R.id.settings_account_balance_text)).setText("HK$"+balance);
		((TextView)v.findViewById(R.id.settings_account_amount_text)).setText("HK$"+billAmount);
		((TextView)v.findViewById(R.id.settings_account_date_text)).setText(nextBillDate);
	}
	
	/**
	 * Adds rows to the list container in v and never clears it, so calling it twice on the same
	 * view duplicates the rows. It fetches the secondary numbers for the primary msisdn and skips
	 * Pending and EC numbers. Each remaining number gets a row coloured with its theme colour and
	 * an arrow image chosen by the theme suffix.
	 */
	public void setServiceFeeSummaryView(View v){
		((TextView)v.findViewById(R.id.settings_service_fee_sum_label)).setText(mApplication.getStringByApp(R.array.label_AccountBalance_monthlyFee));
		
		UserProfile up = UserProfileHandler.getInstance(mContext).getUserProfile();
		SecondaryNumberHandler snh = SecondaryNumberHandler.getInstance(mContext);
		ArrayList<SecondaryNumber> ar_snum =  snh.getSecondaryNumber(up.getPrimaryMsisdn(), 1, true);
		final ViewGroup vg_sum_label = (ViewGroup) v.findViewById(R.id.settings_service_fee_sum_linear);
		((MaxHeightScrollView)vg_sum_label.getParent()).setMaxHeight(232);
		boolean noService = true;
		for (final SecondaryNumber sn : ar_snum) {
			//Pending and EC numbers cannot have service.
			if(sn.getStatus()==SecondaryNumber.Status.Pending || sn.isEcNumber()){
				continue;
			}
			// Set on the first number that gets a row; if it stays true, the whole section is
			// hidden below.
			noService = false;
			LayoutInflater inflater = mActivity.getLayoutInflater();
			// Inflated with no parent, so the item layout's root layout attributes are not
			// applied; addView below attaches it.
			View item_view = inflater.inflate(R.layout.list_item_service_fee_sum, null);
			((TextView)item_view.findViewById(R.id.service_fee_sum_label)).setText(sn.getLabel());
			((TextView)item_view.findViewById(R.id.service_fee_sum_number)).setText(PhoneNumUtil.displayPhoneNumIgnorePrefix(sn, sn.getMsisdn()));
			
			((TextView)item_view.findViewById(R.id.service_fee_sum_label)).setTextColor(Color.parseColor(sn.getTheme().getColorCode()));
			((TextView)item_view.findViewById(R.id.service_fee_sum_number)).setTextColor(Color.parseColor(sn.getTheme().getColorCode()));
			((ImageView)item_view.findViewById(R.id.service_fee_sum_arrow)).setImageResource(getResourcesId("btn_common_next_big_"+sn.getTheme().getSuffix()));
			
			// sn is final and created fresh on each pass, so each row's listener reports its own
			// number.
			item_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onSecondaryNumberClicked(sn);
				}
			});
			vg_sum_label.addView(item_view);
		}
		
		// INVISIBLE rather than GONE, so the label, list and divider still take up their space in
		// the layout.
		if (noService) {
			vg_sum_label.setVisibility(View.INVISIBLE);
			v.findViewById(R.id.settings_service_fee_sum_label).setVisibility(View.INVISIBLE);
			v.findViewById(R.id.settings_service_fee_sum_divider).setVisibility(View.INVISIBLE);
		}
	}

}
