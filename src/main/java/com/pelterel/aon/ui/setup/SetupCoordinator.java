package com.pelterel.aon.ui.setup;

import com.pelterel.aon.logic.common.UserProfileHandler;

public class SetupCoordinator {

	private UserProfileHandler mUserProfileHandler = null;
	
	public SetupCoordinator() {
		mUserProfileHandler = UserProfileHandler.getInstance(null);
	}
	
	/**
	 * The push token is always null, and imsi is passed last.
	 */
	public void createUserProfile(String primaryMsisdn, String deviceId, String smcToken, String imsi) {
		mUserProfileHandler.addUserProfile(primaryMsisdn, deviceId, smcToken, null, imsi);
	}
}
