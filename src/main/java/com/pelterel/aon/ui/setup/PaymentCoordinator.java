/*
 * Lazily created single instance that forwards wallet-balance checks to ApiCoordinator. Each call
 * adds the device ID read from the stored user profile and the fixed value "12987". Both public
 * methods currently send the same single-task request.
 */
package com.pelterel.aon.ui.setup;

import android.content.Context;

import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.comm.ApiCoordinator;
import com.pelterel.aon.ui.setup.listener.PaymentApiCallBack;

public class PaymentCoordinator {
	private Context mContext;
	private ApiCoordinator mApiCoordinator;
	
	private static PaymentCoordinator sCoordinator = null;
	
	private PaymentCoordinator(Context context) {
		mContext = context;
		mApiCoordinator = ApiCoordinator.getInstance(context);
	}
	
	/**
	 * The context from the first call is kept for the life of the instance, and context arguments
	 * on later calls are ignored.
	 */
	public static PaymentCoordinator getInstance(Context context) {
		if (sCoordinator == null)
			sCoordinator = new PaymentCoordinator(context);
		return sCoordinator;
		
	}
	
	public void checkWalletBalance(String primaryNumber, PaymentApiCallBack callback) {
		// The profile is read again on every call, so a changed device ID is picked up.
		UserProfile profile = UserProfileHandler.getInstance(mContext).getUserProfile();
		String deviceId = profile.getDeviceId();
		mApiCoordinator.checkWalletBalance(callback, deviceId, primaryNumber, "12987", ApiCoordinator.TaskType.SingleTask);
	}
	
	public void checkWalletBalanceAfterProvisionNum(String primaryNumber, PaymentApiCallBack callback) {
		UserProfile profile = UserProfileHandler.getInstance(mContext).getUserProfile();
		String deviceId = profile.getDeviceId();
		mApiCoordinator.checkWalletBalance(callback, deviceId, primaryNumber, "12987", ApiCoordinator.TaskType.SingleTask);
	}
}
