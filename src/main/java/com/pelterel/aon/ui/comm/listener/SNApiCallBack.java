package com.pelterel.aon.ui.comm.listener;

/**
 * Adds a callback carrying the retrieved result as a string to ApiCallBack's hooks.
 */
public interface SNApiCallBack extends ApiCallBack {
	public abstract void onRetrievedAon(String result);
}
