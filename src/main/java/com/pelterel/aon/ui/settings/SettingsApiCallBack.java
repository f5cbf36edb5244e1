/*
 * Adds to ApiCallBack a notice that settings for an msisdn were updated.
 */
package com.pelterel.aon.ui.settings;

import com.pelterel.aon.ui.comm.listener.ApiCallBack;

public interface SettingsApiCallBack extends ApiCallBack{
	void onSettingsUpdated(String msisdn);
}
