/*
 * Callback contract used by AppChecker: one method for a finished network check, one for a service
 * check with a failure message and quit flag.
 */
package com.pelterel.aon;

import com.priretec.vakalibrary.network.NetworkStatus;

import java.util.EventListener;

public interface AppCheckerListener extends EventListener {
	public void onNetworkCheckComplete(NetworkStatus networkStatus);
	public void onAonServiceCheckComplete(AonAppChecker.AppCheckerCase checkerCase, String failedMsg, boolean isNeedQuitApp);
}
