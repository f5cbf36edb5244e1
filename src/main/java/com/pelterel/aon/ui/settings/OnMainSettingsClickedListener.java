/*
 * Callbacks the host activity implements for settings rows; MainSettingsFragment casts its
 * activity to this type on attach.
 */
package com.pelterel.aon.ui.settings;

public interface OnMainSettingsClickedListener {

	void onLanguageClicked();
	void onAccountClicked();
	void onShareClicked();
	void onRattingClicked();
	void onAboutClicked();
	void onQuickTourClicked();
	void onFAQClicked();
	void onTncClicked();
	void onServiceWebsiteClicked();
	void onLanguageChanged();	
	void onPpClicked();

}
