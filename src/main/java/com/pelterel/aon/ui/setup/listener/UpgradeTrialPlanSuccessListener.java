/*
 * Single no-argument callback for Next on the trial upgrade success screen.
 */
package com.pelterel.aon.ui.setup.listener;

public interface UpgradeTrialPlanSuccessListener {
	void onUpgradeTrialPlanSuccessNextClicked();
}
