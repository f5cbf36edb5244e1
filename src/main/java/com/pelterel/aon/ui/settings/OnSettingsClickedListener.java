/*
 * Callbacks a host implements for taps on settings items, and for reporting a settings change for
 * a secondary number with a special-request flag.
 */
package com.pelterel.aon.ui.settings;

import com.pelterel.aon.logic.common.SecondaryNumber;

public interface OnSettingsClickedListener {

	void onSubStatusClicked();
	void onUpgradePlanClicked(boolean isModified);
	void onRestoreClicked();
	void onRoamingHelpClicked();
	void onBackupSmsClicked();
	void onDeleteClicked();
	void onLabelClicked();
	void onSettingsChanged(SecondaryNumber gsnum, boolean isSpecialRequest);
	
}
