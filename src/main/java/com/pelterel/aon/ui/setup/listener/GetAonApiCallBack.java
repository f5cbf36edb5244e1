/*
 * Extends ApiCallBack with one method that delivers an available number as a string.
 */
package com.pelterel.aon.ui.setup.listener;

import com.pelterel.aon.ui.comm.listener.ApiCallBack;

public interface GetAonApiCallBack extends ApiCallBack {
	void onGotAvailableAon(String aon);
}
