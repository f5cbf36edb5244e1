/*
 * Click callbacks for balance checks; the two pre-check methods carry an isRefresh flag.
 */
package com.pelterel.aon.ui.setup.listener;

public interface CheckBalanceListener {
	void onPostCheckBalanceClick();
	void onTopupSuccessClick();
	void onPreCheckBalanceExistingNumberClick(boolean isRefresh);
	void onPreCheckBalanceNewMobileClick(boolean isRefresh);
}
