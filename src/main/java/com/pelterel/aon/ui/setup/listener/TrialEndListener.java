/*
 * Single callback that reports whether the user chose to register when the trial ends.
 */
package com.pelterel.aon.ui.setup.listener;

public interface TrialEndListener {
	void onRegisterClicked(boolean isRegister);
}
