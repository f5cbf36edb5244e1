/*
 * Callbacks through which setup screens hand an entered email and reference, or the selected
 * secondary numbers, to their host.
 */
package com.pelterel.aon.ui.setup.listener;

import com.pelterel.aon.logic.common.SecondaryNumber;

import java.util.ArrayList;

public interface AddAonListener {
	void onAddAonNextClicked(String email, String ref);
	void onSetupAonLabelNextClicked(ArrayList<SecondaryNumber> selectedSecondaryNumbers);
}
