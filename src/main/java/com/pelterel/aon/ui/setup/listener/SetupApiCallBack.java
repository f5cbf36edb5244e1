/*
 * Extends ApiCallBack with results for device registration and number verification: a device id
 * with auth code and tenure, MSISDN validation, and a PIN result with expiry days.
 */
package com.pelterel.aon.ui.setup.listener;

import com.pelterel.aon.ui.comm.listener.ApiCallBack;

public interface SetupApiCallBack extends ApiCallBack {
	void onGotDeviceId(String device_id, String auth_code, String tenure_days);
	void onSubmittedMsisdn(String validate_string, String user_pin_required);
	void onSubmittedPIN(String result, String msisdn, String expire_days);
}
