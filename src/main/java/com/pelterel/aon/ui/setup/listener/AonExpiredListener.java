/*
 * Callbacks for choices on expired or suspended numbers: disposing some or all, extending with an
 * auto flag, or handling one selected number.
 */
package com.pelterel.aon.ui.setup.listener;

import com.pelterel.aon.logic.common.SecondaryNumber;

public interface AonExpiredListener {
	void onConfirmDisposeSome();
	void onConfirmDisposeExpiredAon();
	public void onConfirmExtendAon(boolean isAuto);
	void onExtendSuccess();
	void onHandleSuspendedAonNextClicked(SecondaryNumber selectedNumber, boolean isReactive, boolean isExpire);
}
