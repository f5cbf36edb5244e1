/*
 * Callbacks SettingsAccountFragment calls for its two top-up buttons and secondary-number rows.
 */
package com.pelterel.aon.ui.settings;

import com.pelterel.aon.logic.common.SecondaryNumber;

public interface OnSettingsAccountClickedListener {

	void onTopup1Clicked();
	void onTopup2Clicked();
	void onSecondaryNumberClicked(SecondaryNumber gsnum);	
}
