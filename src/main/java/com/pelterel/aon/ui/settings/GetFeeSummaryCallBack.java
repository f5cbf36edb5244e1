/*
 * Adds to ApiCallBack one method that receives a primary MSISDN string.
 */
package com.pelterel.aon.ui.settings;

import com.pelterel.aon.ui.comm.listener.ApiCallBack;

public interface GetFeeSummaryCallBack extends ApiCallBack{

	public void onGotFeeSummary(String primaryMsisdn);
	
}
