/*
 * Single no-argument callback to continue past the trial description.
 */
package com.pelterel.aon.ui.setup.listener;

public interface TrialIntroListener {
	void onTrialDescContinue();
}
