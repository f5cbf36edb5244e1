package com.pelterel.aon.ui.comm.listener;

/**
 * Callback for when a requested screen finishes; requestId values such as CALLLOG_LIST are
 * declared here.
 */
public abstract interface ActivityNavigationListener {
	public static final int CALLLOG_LIST = 1;
	
	public abstract void onRequestFinish(int requestId);
}
