/*
 * Handles push registration and the server record of this device for notices. registerPush checks
 * Google Play services and starts FCMRegistrationIntentService, and getToken reads the token that
 * saveRegistrationDetails stored in the "PushPref" preferences. The notice device id and a
 * snapshot of number, language, app and OS version live in application storage under the
 * NOTICE_PUSH_* keys. regAndUpdateNoticeDeviceInfo requests a device id from the server when none
 * is stored and otherwise updates the record, chaining a second update through ApiCoordinator
 * after a successful first one. updatePushToken sends a new token only once a device id exists.
 */
package com.pelterel.aon.ui.comm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.pelterel.aon.AonApplication;
import com.pelterel.aon.FCM.FCMRegistrationIntentService;
import com.pelterel.aon.config.Constants;
import com.pelterel.aon.logic.common.CommonApiCallback;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.priretec.vakalibrary.LogManager;

public class PushCoordinator{
	/**
	 * Context used for preferences, for starting the registration service and for loading the user
	 * profile.
	 */
	Context mContext;
	/**
	 * Reads and writes the NOTICE_PUSH_* values and supplies the app version and language.
	 */
	AonApplication mApplication;
	ApiCoordinator mApiCoordinator;
	
	/**
	 * Must equal the file name in getFCMPreferences, which repeats it as a literal; otherwise
	 * tokens saved here would not be read back.
	 */
	private final static String sPreferenceFile = "PushPref";
	private final static String sPushTokenKey = "sPushTokenKey";
	/**
	 * Key for the version code stored with the token by saveRegistrationDetails.
	 */
	private final static String sPushTokenAppVersion = "sPushToenAppVersion";
	public PushCoordinator(Context context, AonApplication application){
		mContext = context;
		mApiCoordinator = new ApiCoordinator(context);
		mApplication = application;
	}
	
	public String getToken(){
		return getPushRegisterId();
	}
	
	/**
	 * Does nothing when Play services are unavailable; the sender id reaches the service as the
	 * extra "EXTRA_FCM_APP_ID".
	 */
	public void registerPush(Activity activity){
		if (checkPlayServices(activity)) {
			String senderId = Constants.MESSAGE_PUSH_PROJECT_ID;
			Intent intent = new Intent(mContext, FCMRegistrationIntentService.class);
			intent.putExtra("EXTRA_FCM_APP_ID", senderId);
            mContext.startService(intent);
        }
	}

	/**
	 * Any result other than SUCCESS returns false, so no registration starts. A user-recoverable
	 * problem also shows the Play services error dialog over activity, with request code 12345.
	 */
	private boolean checkPlayServices(Activity activity) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 12345).show();
				LogManager.i("checkPlayServices", "isUserRecoverableError code:" + resultCode);
			} else {
				LogManager.i("checkPlayServices", "NOT UserRecoverableError code:" + resultCode);
			}
			return false;
		}
		return true;
	}


	/**
	 * Returns null until a token has been saved, or after the file has been cleared.
	 */
	public String getPushRegisterId(){
		SharedPreferences preferences = getFCMPreferences(mContext);
		String registrationId = preferences.getString(sPushTokenKey, null);
		LogManager.i("PushCoordinator", "getPushRegisterId regId = "+registrationId);
		return registrationId;
	}
	
	private SharedPreferences getFCMPreferences(Context context) {
        return context.getSharedPreferences("PushPref",
                Context.MODE_PRIVATE);
    }
	
	/**
	 * clear() wipes the whole file first, so only the new token and the current version code
	 * remain; commit() writes before returning.
	 */
	public void saveRegistrationDetails(String registerId, Context context) {
		final int appVersion = getAppVersion(context);
		SharedPreferences prefs = context.getSharedPreferences(
				sPreferenceFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.putString(sPushTokenKey, registerId);
		editor.putInt(sPushTokenAppVersion, appVersion);
		editor.commit();
	}


	private void clearRegistrationDetails(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				sPreferenceFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * Reads versionCode from the package manager; a NameNotFoundException is rethrown as an
	 * unchecked RuntimeException.
	 */
	private static int getAppVersion(Context context){
		try {
	          PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	          return packageInfo.versionCode;
	        } catch (PackageManager.NameNotFoundException e) {
	        	throw new RuntimeException("Could not get package name: " + e);
	        }
	}
	
	public String getNoticeDeviceId(){
		return mApplication.getDataFromDevice("NOTICE_PUSH_DEVICE_ID_PREF_KEY");
	}
	
	public void storeNoticeDeviceId(String deviceId) {
		mApplication.storeDataToDevice("NOTICE_PUSH_DEVICE_ID_PREF_KEY", deviceId);
	}
	public String getNoticePn(){
		return mApplication.getDataFromDevice("NOTICE_PUSH_PN_PREF_KEY");
	}
	public String getNoticeAppVer(){
		return mApplication.getDataFromDevice("NOTICE_PUSH_APP_VER_PREF_KEY");
	}
	public String getNoticeOsVer(){
		return mApplication.getDataFromDevice("NOTICE_PUSH_OS_VER_PREF_KEY");
	}
	
	public String getNoticeLang(){
		return mApplication.getDataFromDevice("NOTICE_PUSH_LANG_PREF_KEY");
	}
	
    /**
     * Sends pn, the app language, the current token, the app version and the OS release to request
     * a new notice device id; callback receives the result.
     */
    private void validateNoticePush(CommonApiCallback callback, final String pn, final ApiCoordinator.TaskType tasktype){
        String appVer = mApplication.getAppVersion();
        String osVer = Build.VERSION.RELEASE;
        mApiCoordinator.getNoticeDeviceId(callback, pn, mApplication.getAppLanguage(), getPushRegisterId(), appVer, osVer, tasktype);
    }

    /**
     * A null or empty stored device id is treated as not yet registered, so validation runs first;
     * otherwise the existing record is updated with the current token.
     */
    private void regAndUpdateNoticeDeviceInfo(CommonApiCallback validateCallback, CommonApiCallback updateNoticeDeviceInfoCallback, final String pn, ApiCoordinator.TaskType tasktype){

        String appPushDeviceId = getNoticeDeviceId();
        LogManager.i("regAndUpdateNoticeDeviceInfo", "before udpate appPush deviceId:" +  appPushDeviceId);

        if (appPushDeviceId == null || appPushDeviceId.equals("")){
            validateNoticePush(validateCallback, pn, tasktype);
        }else{
            updateNoticeDeviceInfo(pn, getPushRegisterId(), updateNoticeDeviceInfoCallback, tasktype);
        }

    }

    /**
     * pn is the profile's primary number, or "" when no profile is loaded.
     */
    public void regAndUpdateNoticeDeviceInfo(CommonApiCallback validateCallback, CommonApiCallback updateNoticeDeviceInfoCallback, ApiCoordinator.TaskType tasktype){

        UserProfile userProfile = UserProfileHandler.getInstance(mContext).getUserProfile();
        String pn = userProfile == null?"":userProfile.getPrimaryMsisdn();

        regAndUpdateNoticeDeviceInfo(validateCallback, updateNoticeDeviceInfoCallback, pn, tasktype);
    }

    /**
     * Two-step update. When a profile and a non-empty aonDeviceId exist, success of the first
     * request saves the local snapshot and sends updateAonNoticeDeviceInfo with the caller's
     * callback. So the caller's successCallback is not called by the first step. Otherwise the
     * caller's callback handles the first request directly and the second step is skipped.
     */
    public void updateNoticeDeviceInfo(final String pn, String tokenId, final CommonApiCallback updateNoticeDeviceInfoCallback, final ApiCoordinator.TaskType tasktype){

        String appPushDeviceId = getNoticeDeviceId();
        String appVer = mApplication.getAppVersion();
        String osVer = Build.VERSION.RELEASE;

        // Final so the anonymous callback below can capture it.
        final String aonDeviceId;

        final UserProfile userProfile = UserProfileHandler.getInstance(mContext).getUserProfile();
        aonDeviceId = userProfile == null ? "" : userProfile.getDeviceId();

        CommonApiCallback callback = new CommonApiCallback() {

            @Override
            public void successCallback(Object result) {
                // The profile is reloaded at success time, and the saved number is its primary
                // number rather than the pn argument.
                UserProfile userProfile = UserProfileHandler.getInstance(mContext).getUserProfile();

                PushCoordinator pushCoordinator = new PushCoordinator(mContext, mApplication);
                pushCoordinator.saveNoticeDeviceInfo(userProfile.getPrimaryMsisdn(), mApplication.getAppLanguage().name());

                updateAonServerNoticeDeviceInfo(updateNoticeDeviceInfoCallback, aonDeviceId, pn, appVer, osVer, tasktype);

            }

            @Override
            public void failCallback(ErrorType errorType, String errorMsg) {
                // A failed first request ends the chain, and the second request is not sent.
                updateNoticeDeviceInfoCallback.failCallback(errorType, errorMsg);
            }

            @Override
            public void onPreCallApi() {
                // Pre and post hooks of the first request are forwarded unchanged to the caller.
                updateNoticeDeviceInfoCallback.onPreCallApi();
            }

            @Override
            public void onPostCallApi() {
                updateNoticeDeviceInfoCallback.onPostCallApi();
            }
        };

        CommonApiCallback accessCallback = (userProfile == null || aonDeviceId.length() == 0)? updateNoticeDeviceInfoCallback: callback;

        mApiCoordinator.updateNoticeDeviceInfo(accessCallback, appPushDeviceId, pn, mApplication.getAppLanguage(), appVer, osVer, tokenId, tasktype);
    }

    private void updateAonServerNoticeDeviceInfo(CommonApiCallback updateNoticeDeviceInfoCallback, String aonDeviceId, String pn, String appVer, String osVer, ApiCoordinator.TaskType tasktype){
        mApiCoordinator.updateAonNoticeDeviceInfo(updateNoticeDeviceInfoCallback, aonDeviceId, pn, appVer, osVer, tasktype);
    }


    /**
     * Writes the current device id back unchanged, together with the app version, OS release, pn
     * and lang, which the getNotice* getters later return.
     */
    public void saveNoticeDeviceInfo(String pn, String lang){
        String appPushDeviceId = getNoticeDeviceId();

        String appVer = mApplication.getAppVersion();
        String osVer = Build.VERSION.RELEASE;

        mApplication.storeDataToDevice("NOTICE_PUSH_DEVICE_ID_PREF_KEY", appPushDeviceId);
        mApplication.storeDataToDevice("NOTICE_PUSH_APP_VER_PREF_KEY", appVer);
        mApplication.storeDataToDevice("NOTICE_PUSH_OS_VER_PREF_KEY", osVer);
        mApplication.storeDataToDevice("NOTICE_PUSH_PN_PREF_KEY", pn);
        mApplication.storeDataToDevice("NOTICE_PUSH_LANG_PREF_KEY", lang);
    }

    /**
     * Sends nothing, and never calls callback, when no device id is stored; tokenId is null if no
     * token was saved.
     */
    public void updatePushToken(CommonApiCallback callback, ApiCoordinator.TaskType tasktype){
        String deviceId = getNoticeDeviceId();
        String tokenId = getPushRegisterId();

        LogManager.i("updatePushToken", "appPushDeviceId:" +  deviceId);

        if (deviceId != null && !deviceId.equals(""))
            mApiCoordinator.updateNoticePushToken(callback, deviceId, tokenId, tasktype);
    }

	
}
