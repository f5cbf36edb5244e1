/*
 * Inflates a fixed layout and fills its title and text with strings for the app's current
 * language, and fills them again when the language changes.
 */
package com.pelterel.aon.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.custom.FlexibleTextView;
import com.priretec.vakalibrary.AppLanguageInterface;

/**
 * The roaming help page that SettingsActivity shows from the number settings: how calls and
 * messages of the number work abroad.
 */
public class RoamingHelpFragment extends CommonFragment {

	public static RoamingHelpFragment getInstance() {
		return new RoamingHelpFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_roaming_help, container, false);
		// Skips setTexts so no app strings are read; the view then shows only what the layout
		// itself holds.
		if (isAppKilled()) return v;
		setTexts(v);
		return v;
	}

	/**
	 * Both views are cast to FlexibleTextView, so the layout must use that class for these ids;
	 * the strings come from array resources through mApplication.getStringByApp.
	 */
	private void setTexts(View v) {
		((FlexibleTextView) v.findViewById(R.id.roaming_help_title)).setText(mApplication.getStringByApp(R.array.btn_setting_overseas));
		((FlexibleTextView) v.findViewById(R.id.roaming_help_text)).setText(mApplication.getStringByApp(R.array.msg_roaming_help));
	}

	@Override
	public void changeLanguage(AppLanguageInterface.AppLanguage appLanguage) {
		// getView() is null before onCreateView and after the view is destroyed, so a language
		// change at those times does nothing.
		if (getView() != null) setTexts(getView());
	}
}
