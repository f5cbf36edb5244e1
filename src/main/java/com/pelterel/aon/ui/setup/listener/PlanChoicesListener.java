/*
 * Single callback for the register click, with a flag for a new number.
 */
package com.pelterel.aon.ui.setup.listener;

public interface PlanChoicesListener {
	void onPlanChoicesRegisterClicked(boolean isNewnumber);
}
