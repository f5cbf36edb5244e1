/*
 * Callbacks for confirming an MSISDN, then a PIN, and finally the success screen.
 */
package com.pelterel.aon.ui.setup.listener;

public interface VerifyMsisdnListener {
	void onMsisdnConfirmed(String msisdn);
	void onPinConfirmed(String pin);
	void onSuccessConfirmed();
}
