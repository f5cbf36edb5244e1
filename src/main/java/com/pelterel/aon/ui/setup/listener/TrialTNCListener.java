/*
 * Single no-argument callback raised when the trial terms are accepted.
 */
package com.pelterel.aon.ui.setup.listener;

public interface TrialTNCListener {
	void onTrialTNCAccept();
}
