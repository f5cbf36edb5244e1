/*
 * Single no-argument callback for the Next click that comes before number labelling.
 */
package com.pelterel.aon.ui.setup.listener;

public interface PreSetupAonLabelListener {
	void onPreSetupAonLabelNextClick();
}
