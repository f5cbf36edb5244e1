/*
 * Single no-argument callback raised when a payment has succeeded.
 */
package com.pelterel.aon.ui.setup.listener;

public interface PaymentSuccessListener {
	void onPaymentSuccess();
}
