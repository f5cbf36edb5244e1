/*
 * Extends ApiCallBack with four result methods for wallet balance, payment, account number and
 * top-up, each delivering a string.
 */
package com.pelterel.aon.ui.setup.listener;

import com.pelterel.aon.ui.comm.listener.ApiCallBack;

public interface PaymentApiCallBack extends ApiCallBack {
	void onCheckWalletBalance(String balance);
	void onDonePayment(String paymentRS);
	void onGotAccountNum(String accountNum);
	void onTopupWallet(String temp);
}
