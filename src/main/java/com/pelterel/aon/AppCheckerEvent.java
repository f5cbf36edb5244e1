/*
 * Holds two flags, whether a check succeeded and whether the app must quit; neither changes after
 * construction.
 */
package com.pelterel.aon;

public class AppCheckerEvent {

	private boolean mIsSuccess = false;
	private boolean mNeedQuitApp = false;
	
	public AppCheckerEvent(boolean isSuccess, boolean needQuitApp) {
		mIsSuccess = isSuccess;
		mNeedQuitApp = needQuitApp;
	}

	public boolean isSuccess() {
		return mIsSuccess;
	}

	public boolean needQuitApp() {
		return mNeedQuitApp;
	}
}
