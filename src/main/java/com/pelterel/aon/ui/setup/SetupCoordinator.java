package com.pelterel.aon.ui.setup;

import com.pelterel.aon.logic.common.UserProfileHandler;

public class SetupCoordinator {

	private UserProfileHandler mUserProfileHandler = null;
	
	public SetupCoordinator() {
		mUserProfileHandler = UserProfileHandler.getInstance(null);
	}
	
	/**
	 * The fourth profile field is always null, and username is passed last.
	 */
	public void createUserProfile(String deviceId, String contractNumber, String nickname, String username) {
		mUserProfileHandler.addUserProfile(deviceId, contractNumber, nickname, null, username);
	}
}
