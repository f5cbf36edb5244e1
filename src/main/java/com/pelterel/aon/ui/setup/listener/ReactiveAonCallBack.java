/*
 * Extends ApiCallBack with one method that delivers a proxy string after reactivation.
 */
package com.pelterel.aon.ui.setup.listener;

import com.pelterel.aon.ui.comm.listener.ApiCallBack;

public interface ReactiveAonCallBack extends ApiCallBack{
	public void onReactiveAon(String proxy);
}
