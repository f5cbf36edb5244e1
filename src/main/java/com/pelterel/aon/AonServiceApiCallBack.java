/*
 * Callback interface, extending ApiCallBack, for subscription-status results and device-validation
 * results.
 */
package com.pelterel.aon;

import com.pelterel.aon.ui.comm.listener.ApiCallBack;

public interface AonServiceApiCallBack extends ApiCallBack {

	public void onGotSubscriptionStatus(String status, String msisdn, boolean hasSuccess);
	
	public void onValidatedDevice(String token, String deviceIdentifier);

}
