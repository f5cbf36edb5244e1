/*
 * Extends ApiCallBack with one method that delivers a postpaid check result as text.
 */
package com.pelterel.aon.ui.setup.listener;

import com.pelterel.aon.ui.comm.listener.ApiCallBack;

public interface CheckSmcPostpaidCallBack extends ApiCallBack {
	void onCheckSmcPostpaidCallBack(String result);
}
