/*
 * Single no-argument callback for confirming the setup success screen.
 */
package com.pelterel.aon.ui.setup.listener;

public interface SetupSuccessListener {
	void onSetupSuccessClicked();
}
