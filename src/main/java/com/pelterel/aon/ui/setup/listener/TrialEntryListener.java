/*
 * Two no-argument callbacks: one accepts the trial and the other skips it.
 */
package com.pelterel.aon.ui.setup.listener;

public interface TrialEntryListener {
	void onAcceptTrial();
	void onAcceptSkipTrial();
}
