/*
 * Shows the header for one setup step: a welcome message in the Welcome mode, or a step title plus
 * a "step N" indicator in the other modes. getInstance stores the mode's ordinal in the arguments,
 * and onCreate maps it back to a StepMode. onCreateView binds the two text views and calls
 * setStepIndicatorView, which setStepMode and changeLanguage call again to redraw the existing
 * view. setHeightWrapContent and restoreHeight share mOrigHeight, so a restore puts back the
 * height saved by the most recent wrap call.
 */
package com.pelterel.aon.ui.setup.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.custom.AonFontType;
import com.pelterel.aon.ui.custom.FlexibleTextView;
import com.priretec.vakalibrary.AppLanguageInterface;

public class StepIndicatorFragment extends CommonFragment{

	/**
	 * Mode currently drawn; onCreate sets it from the arguments and setStepMode replaces it.
	 */
	private StepMode mMode;
	private FlexibleTextView mStepNumText;
	private FlexibleTextView mWelcomeText;
	/**
	 * Height of step_root saved by either setHeightWrapContent overload; it stays 0 until one of
	 * them runs, so restoreHeight should only follow such a call.
	 */
	private int mOrigHeight;
	private int mCurrentStep;

	public static StepIndicatorFragment getInstance(StepMode mode) {
		StepIndicatorFragment frg = new StepIndicatorFragment();
		Bundle arg = new Bundle();
		// The ordinal is stored rather than the enum, so the switch in onCreate must keep the same
		// order as the StepMode constants.
		arg.putInt("mode", mode.ordinal());
		frg.setArguments(arg);
		return frg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Values 0 to 4 map to Welcome through Complete; any other value leaves mMode unchanged,
		// which is null on a fresh instance.
		int modeArg = getArguments().getInt("mode");
		switch (modeArg) {
		case 0: mMode = StepMode.Welcome; break;
		case 1: mMode = StepMode.Auth; break;
		case 2: mMode = StepMode.Payment; break;
		case 3: mMode = StepMode.ServiceSetup; break;
		case 4: mMode = StepMode.Complete; break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View viewLayout = inflater.inflate(R.layout.fragment_step_indicator, container, false);
		
		// When the app was killed the layout is returned before the text fields are bound, so
		// mWelcomeText and mStepNumText stay unset.
		if (isAppKilled()) {
			return viewLayout;
		}

		mWelcomeText = (FlexibleTextView) viewLayout.findViewById(R.id.step_welcome_text);
		mStepNumText = (FlexibleTextView) viewLayout.findViewById(R.id.step_num_text);
				
		setStepIndicatorView(viewLayout);
		
		return viewLayout;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	public int getmCurrentStep() {
		return mCurrentStep;
	}

	public void setmCurrentStep(int mCurrentStep) {
		this.mCurrentStep = mCurrentStep;
	}

	public void setHeightWrapContent() {
		// Assumes step_root sits in a FrameLayout, because the cast fails for any other parent
		// layout type; getView must already return this fragment's view.
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) getView().findViewById(R.id.step_root).getLayoutParams();
		mOrigHeight = param.height;
		param.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		getView().findViewById(R.id.step_root).setLayoutParams(param);
	}
	
	/**
	 * Same as the no-argument version, but it works on the given view instead of getView().
	 */
	public void setHeightWrapContent(View indicatorView) {
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) indicatorView.findViewById(R.id.step_root).getLayoutParams();
		mOrigHeight = param.height;
		param.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		indicatorView.findViewById(R.id.step_root).setLayoutParams(param);
	}
	
	public void restoreHeight() {
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) getView().findViewById(R.id.step_root).getLayoutParams();
		param.height = mOrigHeight;
		getView().findViewById(R.id.step_root).setLayoutParams(param);		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		indicateNextStep();
	}
	
	private void setStepIndicatorView(View viewLayout) {
		
		// Welcome fills only the welcome text; every other mode writes its label into
		// step_title_text.
		switch (mMode) {
		case Welcome:
			mWelcomeText.setVisibility(View.VISIBLE);
			mWelcomeText.setText(mApplication.getStringByApp(R.array.label_welcome));
			mWelcomeText.setFontType(AonFontType.Light);
			break;
		case Auth:
			((TextView)viewLayout.findViewById(R.id.step_title_text)).setText(mApplication.getStringByApp(R.array.label_authentication));
			break;
		case Payment:
			((TextView)viewLayout.findViewById(R.id.step_title_text)).setText(mApplication.getStringByApp(R.array.label_payment));
			break;
		case ServiceSetup:
			((TextView)viewLayout.findViewById(R.id.step_title_text)).setText(mApplication.getStringByApp(R.array.label_serviceSetup));
			break;
		case Complete:
			((TextView)viewLayout.findViewById(R.id.step_title_text)).setText(mApplication.getStringByApp(R.array.label_complete));
			break;
		}
		
		// Non-Welcome modes keep the root view visible and show the step indicator instead of
		// the welcome text.
		if (mMode != StepMode.Welcome) {
			viewLayout.setVisibility(View.VISIBLE);
			mWelcomeText.setVisibility(View.GONE);
			viewLayout.findViewById(R.id.step_indicate_layout).setVisibility(View.VISIBLE);
	
			// Chinese uses a separate full label for each step number and blanks the total label;
			// other languages build label_step, a space and the number, then show the total label.
			// For Payment, getStep is 2, so the text is the label_step string followed by " 2".
			if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
				String stepNumStr = "";
				// Only steps 1 to 4 reach this switch, because Welcome (step 0) takes the other
				// branch; an unmatched step leaves the text empty.
				switch (mMode.getStep()) {
				case 1: stepNumStr = mApplication.getStringByApp(R.array.label_step1); break;
				case 2: stepNumStr = mApplication.getStringByApp(R.array.label_step2); break;
				case 3: stepNumStr = mApplication.getStringByApp(R.array.label_step3); break;
				case 4: stepNumStr = mApplication.getStringByApp(R.array.label_step4); break;
				}
				mStepNumText.setText(stepNumStr);
				((TextView)viewLayout.findViewById(R.id.step_num_total_text)).setText("");
			}
			else {
				String stepNumStr = mApplication.getStringByApp(R.array.label_step) + " " + mMode.getStep();
				mStepNumText.setText(stepNumStr);
				((TextView)viewLayout.findViewById(R.id.step_num_total_text)).setText(mApplication.getStringByApp(R.array.label_step_total));
			}
		}
		else {
			mWelcomeText.setVisibility(View.VISIBLE);
			viewLayout.findViewById(R.id.step_indicate_layout).setVisibility(View.GONE);
			viewLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Redraws at once from getView, so this must only be called after onCreateView; before that
	 * setStepIndicatorView receives null.
	 */
	public void setStepMode(StepMode mode) {
		mMode = mode;
		setStepIndicatorView(getView());
	}
	
	public void indicateNextStep() {	
	}
	
	public void indicateLastStep() {
	}
	
	@Override
	public void changeLanguage(AppLanguageInterface.AppLanguage language) {
		super.changeLanguage(language);
		// Skips redrawing when no view has been created yet.
		if (getView() != null) {
			setStepIndicatorView(getView());	
		}
	}
	
	public static enum StepMode {
		/**
		 * Each constant's step number equals its ordinal, which getInstance and onCreate rely on
		 * when they pass the mode as an int.
		 */
		Welcome(0), Auth(1), Payment(2), ServiceSetup(3), Complete(4);
		
		int mStep;
		StepMode(int step) { mStep = step; }
		
		public int getStep() { return mStep; }
	} 

}
