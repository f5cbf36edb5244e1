/*
 * Single callback that passes the plan type chosen on the plan details screen.
 */
package com.pelterel.aon.ui.setup.listener;

import com.pelterel.aon.ui.setup.fragment.PlanDetailsFragment;

public interface PlanDetailsListener {
	void onPlanDetailsNextClicked(PlanDetailsFragment.PlanType targetPackage);
}
