/*
 * Extends ApiCallBack with one method that is handed a primary MSISDN string.
 */
package com.pelterel.aon.ui.settings;

import com.pelterel.aon.ui.comm.listener.ApiCallBack;

public interface DeprovisionAonCallBack extends ApiCallBack {

	public void onDeprovisionAon(String primaryMsisdn);
	
	
}
