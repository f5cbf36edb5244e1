/*
 * Shows a day plan and a year plan side by side, tracks which one is selected in mIsDayPlan, and
 * passes that choice to the host activity when the buy button is pressed. The screen type goes
 * into the arguments by name in newInstance and is read back in onCreate. For the two trial types,
 * setView also shows a description with the user's first secondary number put in place of a
 * placeholder. setView selects the day plan before any click, and setPlanChoice keeps the flag and
 * both indicator images in step.
 */
package com.pelterel.aon.ui.setup.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.SecondaryNumberHandler;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.setup.listener.PlanChoicesListener;

public class PlanChoicesFragment extends CommonFragment{
	
	/**
	 * Decides which description text appears above the plan choices; Payment hides it.
	 */
	public static enum Type {
		TrialUpgradePlan,
		Payment,
		TrialUpgradePlanNotExpired
	}

	private Type mType;
	private PlanChoicesListener mListener;
	/**
	 * True while the first (day) option is selected; setView sets it to true before the screen is
	 * shown, so the initial false is never seen by the buy button.
	 */
	boolean mIsDayPlan = false;
	

	

	/**
	 * The enum name is stored as a string so that Type.valueOf in onCreate can turn it back into
	 * the same constant.
	 */
	public static PlanChoicesFragment newInstance(Type type) {
            PlanChoicesFragment fragment = new PlanChoicesFragment();
		Bundle args = new Bundle();
		args.putString("type", type.name());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Without arguments mType stays null, and setView then takes the branch that hides the
			// plan description.
			mType = Type.valueOf(getArguments().getString("type"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_upgrade_plan_choices, container, false);
		setView(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement the listener; a failed cast is rethrown with a
			// message naming the interface.
			mListener = (PlanChoicesListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement PlanChoicesListener");
		}
	}

	private void setView(View v) {
		View planChoice1Layout = v.findViewById(R.id.upgrade_plan_select_plan_choice_1_layout);
		View planChoice2Layout = v.findViewById(R.id.upgrade_plan_select_plan_choice_2_layout);
		TextView planChoice1Desc = (TextView) v.findViewById(R.id.upgrade_plan_select_plan_choice_1_desc);
		TextView planChoice2Desc = (TextView) v.findViewById(R.id.upgrade_plan_select_plan_choice_2_desc);
		TextView selectPlanDesc = (TextView) v.findViewById(R.id.upgrade_plan_select_plan_desc);
		TextView planDesc = (TextView) v.findViewById(R.id.upgrade_plan_desc);
		Button next = (Button) v.findViewById(R.id.upgrade_plan_next);

		planChoice1Desc.setText(this.mApplication.getStringByApp(R.array.label_payment_dayPlan));
		planChoice2Desc.setText(this.mApplication.getStringByApp(R.array.label_payment_yearPlan));

		selectPlanDesc.setText(this.mApplication.getStringByApp(R.array.label_extend_selectPlan));
		if (this.mType == Type.TrialUpgradePlan || this.mType == Type.TrialUpgradePlanNotExpired) {
			String desc;
			UserProfileHandler profileHandler = UserProfileHandler.getInstance(this.mContext);
			UserProfile profile = profileHandler.getUserProfile();
			SecondaryNumberHandler snHandler = SecondaryNumberHandler.getInstance(this.mContext);
			// Looks up secondary numbers for the user's primary number and takes the first entry,
			// so this lookup must return at least one number for the trial types.
			SecondaryNumber sn = (SecondaryNumber) snHandler.getSecondaryNumber(
					profile.getPrimaryMsisdn(), 1, true).get(0);
			desc = this.mApplication.getStringByApp(R.array.msg_trial_expiredDescKeepNumChoosePlan);
			// The not-expired trial swaps in its own template; both templates carry the same
			// placeholder replaced below.
			if (this.mType == Type.TrialUpgradePlanNotExpired) {
				desc = this.mApplication.getStringByApp(R.array.msg_trial_keepNumChoosePlan);
			}
			desc = desc.replace("xxxxxxxx", PhoneNumUtil.displayAonNumIgnorePrefix(sn, sn.getMsisdn()));
			planDesc.setVisibility(View.VISIBLE);
			planDesc.setText(desc);
		} else {
			// INVISIBLE rather than GONE keeps the description's space in the layout.
			planDesc.setVisibility(View.INVISIBLE);
		}

		planChoice1Layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicking the option that is already selected does nothing.
				if(mIsDayPlan == true) return;
				// getView() is used because the click's v is the tapped layout, while
				// setPlanChoice needs the fragment's root to reach both indicators.
				setPlanChoice(getView(), true);
			}
		});
		planChoice2Layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mIsDayPlan == false) return;
				setPlanChoice(getView(), false);
			}
		});
		// Passes v because getView() is still null while onCreateView has not returned.
		setPlanChoice(v, true);
		
		next.setText(this.mApplication.getStringByApp(R.array.btn_buyNow));
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reports the current selection: true for the day plan, false for the year plan.
				mListener.onPlanChoicesRegisterClicked(mIsDayPlan);
			}
		});
	}
	
	/**
	 * Sets the flag and lights the indicator of the chosen option while turning off the other, so
	 * the two images always match mIsDayPlan.
	 */
	private void setPlanChoice(View v, boolean isDayPlan){
		ImageView planChoice1Btn = (ImageView) v.findViewById(R.id.upgrade_plan_select_plan_choice_1_btn);
		ImageView planChoice2Btn = (ImageView) v.findViewById(R.id.upgrade_plan_select_plan_choice_2_btn);
		
		mIsDayPlan = isDayPlan;
		
		if(isDayPlan == true){
			planChoice1Btn.setImageResource(R.drawable.shape_plan_selection_on);
			planChoice2Btn.setImageResource(R.drawable.shape_plan_selection_off);
		}else{
			planChoice1Btn.setImageResource(R.drawable.shape_plan_selection_off);
			planChoice2Btn.setImageResource(R.drawable.shape_plan_selection_on);
		}
		
		
	}
}
