/*
 * Extends ApiCallBack with one method that delivers a subscription status together with a result
 * string.
 */
package com.pelterel.aon.ui.setup.listener;

import com.pelterel.aon.ui.comm.listener.ApiCallBack;

public interface GetServiceStatusApiCallBack extends ApiCallBack {
	void onGotSubscriptionStatusSimple(String status, String result);
}
