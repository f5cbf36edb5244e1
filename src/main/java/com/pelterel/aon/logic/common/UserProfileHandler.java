/*
 * Wraps the profile table and the three sign-up calls. requestPin, validatePin and getDeviceId run
 * in that order, each needing what the previous step gave: the PIN from the SMS, then the token.
 * None of the three stores anything; the caller keeps the results, and addUserProfile writes them
 * to the table. Each call goes through ApiCoordinator with a ResultCallback. That callback reduces
 * the JSON answer to one named field, or to the server's error code.
 */
package com.pelterel.aon.logic.common;

import android.content.Context;

import com.pelterel.aon.AonErrorCode.KeyApi;
import com.pelterel.aon.config.AonApi;
import com.pelterel.aon.logic.common.CommonApiCallback.ErrorType;
import com.pelterel.aon.logic.storage.AonUserProfileDbHandler;
import com.pelterel.aon.ui.comm.ApiCoordinator;
import com.pelterel.aon.ui.comm.ApiCoordinator.TaskType;
import com.priretec.vakalibrary.AppLanguageInterface.AppLanguage;
import com.priretec.vakalibrary.LogManager;

import java.util.ArrayList;

/**
 * Keeps the user profile of this device in the UserProfile table, and signs the user up with the
 * server: a PIN sent by SMS to the number, the PIN checked for a token, and the token exchanged
 * for a device id.
 */
public class UserProfileHandler {

	private static final String TAG = "UserProfileHandler";

	/**
	 * A single shared instance. It keeps the context of the first getInstance call until
	 * destroyInstance clears it.
	 */
	private static UserProfileHandler sInstance = null;
	private Context mContext = null;

	private AonUserProfileDbHandler mDbHandler = null;

	private UserProfileHandler(Context context)
	{
		mContext = context;
		mDbHandler = AonUserProfileDbHandler.getInstance(context);
	}

	/**
	 * The context is used only when no instance exists yet. Later calls ignore their argument
	 * until destroyInstance.
	 */
	public static UserProfileHandler getInstance(Context context)
	{
		if (sInstance == null)
		{
			sInstance = new UserProfileHandler(context);
		}
		return sInstance;
	}

	public static void destroyInstance()
	{
		sInstance = null;
	}

	/**
	 * The current profile is the stored row with the highest _id; null before sign-up.
	 */
	public UserProfile getUserProfile()
	{
		return mDbHandler.query();
	}

	public UserProfile addUserProfile(String primaryMsisdn, String deviceId, String smcToken,
			String pushToken, String imsi)
	{
		// The id is 0 because the row does not exist yet.
		UserProfile profile = new UserProfile(0, primaryMsisdn, deviceId, smcToken);
		profile.setPushToken(pushToken);
		profile.setIMSI(imsi);

		long id = mDbHandler.insert(profile);

		// rebuild the profile with the id assigned by the DB
		UserProfile stored = new UserProfile((int)id, primaryMsisdn, deviceId, smcToken);
		stored.setPushToken(pushToken);
		stored.setIMSI(imsi);
		return stored;
	}

	public boolean updateUserProfile(UserProfile profile)
	{
		// The row is matched by the profile's own id. That id must come from addUserProfile or
		// getUserProfile; a profile built with id 0 was never stored.
		return mDbHandler.update(profile, profile.getId());
	}

	public boolean removeUserProfile(String id)
	{
		// The id arrives as text. A string that is not a number throws NumberFormatException
		// before the database is touched.
		return mDbHandler.delete(Integer.parseInt(id));
	}

	/**
	 * Asks the server to send a PIN by SMS. On success the callback gets the number as the server
	 * returns it ("msisdn"); otherwise the server's code.
	 */
	public void requestPin(String msisdn, AppLanguage appLanguage, TaskType taskType,
			CommonApiCallback callback)
	{
		LogManager.i(TAG, "requestPin msisdn:" + msisdn);
		ArrayList<String[]> params = new ArrayList<String[]>();
		params.add(new String[]{"msisdn", msisdn});
		// Only Chinese selects "zh". Every other language, and null, sends "en".
		params.add(new String[]{"lang", appLanguage == AppLanguage.Chinese ? "zh" : "en"});

		ApiCoordinator.getInstance(mContext).callApi(AonApi.AON_REQUEST_PIN,
				KeyApi.auth_submitMsisdn, params, taskType, new ResultCallback(callback, "msisdn"));
	}

	/**
	 * Checks the PIN the user typed. On success the callback gets the token ("token") that
	 * getDeviceId and the profile keep.
	 */
	public void validatePin(String msisdn, String pin, TaskType taskType,
			CommonApiCallback callback)
	{
		LogManager.i(TAG, "validatePin msisdn:" + msisdn);
		ArrayList<String[]> params = new ArrayList<String[]>();
		params.add(new String[]{"msisdn", msisdn});
		params.add(new String[]{"pin", pin});

		ApiCoordinator.getInstance(mContext).callApi(AonApi.AON_VERIFY_PIN,
				KeyApi.auth_verifyPin, params, taskType, new ResultCallback(callback, "token"));
	}

	/**
	 * Registers the user with the token and gets the device id ("deviceId") for the profile.
	 */
	public void getDeviceId(String msisdn, String token, String imsi, TaskType taskType,
			CommonApiCallback callback)
	{
		LogManager.i(TAG, "getDeviceId msisdn:" + msisdn);
		ArrayList<String[]> params = new ArrayList<String[]>();
		params.add(new String[]{"msisdn", msisdn});
		params.add(new String[]{"token", token});
		params.add(new String[]{"imsi", imsi});
		// The platform parameter is always "Android", whatever the device.
		params.add(new String[]{"platform", "Android"});

		ApiCoordinator.getInstance(mContext).callApi(AonApi.AON_REGISTER_USER,
				KeyApi.aonServer_registerUserAon, params, taskType, new ResultCallback(callback, "deviceId"));
	}

	/**
	 * Reads the JSON answer: status "OK" hands the named field on to successCallback; any other
	 * status hands the answer's "code" on to failCallback.
	 */
	private static class ResultCallback extends CommonApiCallback {
		private final CommonApiCallback mCallback;
		private final String mResultName;

		ResultCallback(CommonApiCallback callback, String resultName) {
			mCallback = callback;
			mResultName = resultName;
		}

		/**
		 * The caller's pre- and post-call hooks are passed straight through, so its progress
		 * handling still runs.
		 */
		@Override
		public void onPreCallApi() {
			mCallback.onPreCallApi();
		}

		@Override
		public void onPostCallApi() {
			mCallback.onPostCallApi();
		}

		@Override
		public void successCallback(Object result) {
			// The answer is expected as a String. Any other type throws ClassCastException here.
			String resultStr = (String) result;
			// A null or empty answer fails with ResultEmpty and no message, and the status is
			// never read.
			if (resultStr == null || resultStr.length() == 0) {
				mCallback.failCallback(ErrorType.ResultEmpty, null);
				return;
			}
			// Comparing from the literal keeps a null status from throwing. Only an exact "OK",
			// case included, succeeds. With resultName "token", the answer
			// {"status":"OK","token":"abc"} hands "abc" to the caller;
			// {"status":"FAIL","code":"E1"} hands "E1" to failCallback.
			if ("OK".equals(ApiCoordinator.readJSONObjectByName(resultStr, "status"))) {
				mCallback.successCallback(ApiCoordinator.readJSONObjectByName(resultStr, mResultName));
			} else {
				mCallback.failCallback(ErrorType.Fail, ApiCoordinator.readJSONObjectByName(resultStr, "code"));
			}
		}

		@Override
		public void failCallback(ErrorType errorType, String message) {
			// Errors raised before any answer arrives are passed on unchanged, with their own type
			// and message.
			mCallback.failCallback(errorType, message);
		}
	}
}
