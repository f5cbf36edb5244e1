/*
 * Extends ApiCallBack with three result methods for provisioning and pool removal, each pairing an
 * identifier with a result string.
 */
package com.pelterel.aon.ui.setup.listener;

import com.pelterel.aon.ui.comm.listener.ApiCallBack;

public interface ProvisionAonApiCallBack extends ApiCallBack {
	void onProxyProvision(String aon, String result);
	void onAonProvision(String proxy,String result);
	void onRemovedAonPool(String email, String result);
}
