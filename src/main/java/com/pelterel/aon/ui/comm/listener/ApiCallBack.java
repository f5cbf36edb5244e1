package com.pelterel.aon.ui.comm.listener;

/**
 * Hooks named for the stages of an API call: before it, on network failure, after it.
 */
public abstract interface ApiCallBack {
	public abstract void onPreCallApi();
	public abstract void onApiNetworkError();
	public abstract void onPostCallApi();
}
