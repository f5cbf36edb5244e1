/*
 * Payment screen callbacks; its two pre-check methods have the same signatures as
 * CheckBalanceListener's, so a class implementing both declares each only once.
 */
package com.pelterel.aon.ui.setup.listener;

public interface PaymentCallBack {
	void onPaymentStartClicked(boolean isNewMobile);
	void onTNCClicked(String url);
	void onPPClicked(String url);
	void onNetworkInavlidCancel();
	void onNetworkInvalidOK();
	void onPreCheckBalanceNewMobileClick(boolean isRefresh);
	void onPreCheckBalanceExistingNumberClick(boolean isRefresh);
}
