/*
 * Base class for objects that run app checks and report results to the listeners registered with
 * them. Listeners live in an ArrayList that the constructor creates, so addListener and
 * removeListener work right after construction. When a check finishes, the code running it calls
 * onNetworkCheckComplete or onAonServiceCheckComplete, and that call is passed on to every
 * listener in the order they were added.
 */
package com.pelterel.aon;

import android.content.Context;

import com.priretec.vakalibrary.LogManager;
import com.priretec.vakalibrary.network.NetworkStatus;

import java.util.ArrayList;

public abstract class AppChecker {

	protected Context mContext;
	protected ArrayList<AppCheckerListener> mAppCheckerListenerGroup = null;

	public AppChecker(Context context) {
		mContext = context;
		mAppCheckerListenerGroup = new ArrayList<AppCheckerListener>();
	}

	public void addListener(AppCheckerListener listener) {
		// No duplicate check is made, so a listener added twice is notified twice; removeListener
		// removes only one occurrence per call.
		mAppCheckerListenerGroup.add(listener);
		LogManager.i("AppChechker", "addListener, group size "+mAppCheckerListenerGroup.size());
	}

	public void removeListener(AppCheckerListener listener) {
		mAppCheckerListenerGroup.remove(listener);
	}
	
	/*
	 * fire listener
	 */
	public void onNetworkCheckComplete(NetworkStatus networkStatus) {
		for (AppCheckerListener appChecker : mAppCheckerListenerGroup ) {
			appChecker.onNetworkCheckComplete(networkStatus);
		}
	}

	public void onAonServiceCheckComplete(AonAppChecker.AppCheckerCase checkerCase, String failedMsg, boolean isNeedQuitApp) {
		for (AppCheckerListener appChecker : mAppCheckerListenerGroup ) {
			appChecker.onAonServiceCheckComplete(checkerCase, failedMsg, isNeedQuitApp);
		}
	}
}
