/*
 * Background service that re-registers push messaging when the app is not running. On each start
 * it checks whether the app counts as closed. If so, it makes itself the only listener of the
 * shared push handler and subscribes again. A registration or token change sends the device id and
 * push token to the server. Recoverable errors are retried on a growing delay, and after ten
 * retries an alarm restarts this service 15 seconds later, which begins the cycle again.
 */
package com.pelterel.aon;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.pelterel.aon.config.AonApi;
import com.pelterel.aon.logic.common.CommonApiCallback;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.comm.ApiCoordinator;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.priretec.vakalibrary.LogManager;

import java.util.ArrayList;

public class FCMRetryService extends IntentService implements PushEventListener {
	
	private final static String TAG = "FCMRetry";

	/**
	 * Counts recoverable errors seen by this service instance; it sets both the retry delay and
	 * the limit of ten.
	 */
	private int mPushRetryCount = 0;
	private AonPushHandler mPushHandler = null; 
	
    public FCMRetryService() {
        super("FCMRetryService");
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		LogManager.i(TAG, "--onHandleIntent--");
		registerPush();
	}
	
	private void registerPush() {
		LogManager.i(TAG, "registerPush");
		mPushHandler = AonPushHandler.getInstance(getApplicationContext());  
		// The app counts as closed when no activity status is known or the application's handlers
		// are not initialized. Only then does this service take over push handling.
		boolean isAppClosed = (CommonActivity.getActivityStatus() == CommonActivity.ActivityStatus.Unknown) || !((AonApplication)this.getApplication()).isHandlersInitialized();
		LogManager.i(TAG, "is app closed ? "+isAppClosed);
		if (isAppClosed) {
			// Clearing first leaves this service as the sole listener, so its callbacks below
			// handle the registration result.
			mPushHandler.cleanPushEventListener();
			mPushHandler.addPushEventListener(this);
			// cleanPushEventListener also unsubscribed from FCM: subscribe again
			mPushHandler.setManagePush(true);
		}
	}
	
	private void sendTokenToServer() {
		LogManager.i(TAG, "send to server....");
		UserProfileHandler upHandler = UserProfileHandler.getInstance(getApplicationContext());
		UserProfile uProf = upHandler.getUserProfile();
		
		String path = AonApi.AON_REGISTER_FCM_TOKEN;
		ArrayList<String []> parmeters = new ArrayList<String[]>();
		parmeters.add(new String[] {
                "deviceId",
                uProf.getDeviceId()
        });
        parmeters.add(new String[] {
				"pnToken",
				mPushHandler.getRegistrationId(getApplicationContext())
		});
        ApiCoordinator apiCoord = ApiCoordinator.getInstance(getApplicationContext());
        // Runs as a hidden task. The response is only logged, with its "code" field read from the
        // JSON, and a failure is logged without retry.
        apiCoord.callApi(path, AonErrorCode.KeyApi.fcm, parmeters, ApiCoordinator.TaskType.HiddenTask, new CommonApiCallback(){

			@Override
			public void onPreCallApi() {

			}

			@Override
			public void onPostCallApi() {

			}

			@Override
			public void successCallback(Object successObject) {
				try {
	                String result = (String) successObject;
					// A null result is logged, yet reading "code" still runs; any exception there
					// is caught and printed.
					if (result == null) {
						LogManager.i(TAG, "token registeration failed: null result");
					}
					String code = ApiCoordinator.readJSONObjectByName(result, "code");
					LogManager.i(TAG, "token registeration called, code: "+code);
				}catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void failCallback(ErrorType errorType, String errorMsg) {
				LogManager.i(TAG, "token registeration failed");
			}
        	
        }, 0);
	}
	
	@Override
	public void onPushRegistered() {
		LogManager.i(TAG, "onPushRegistered");
		sendTokenToServer();
	}

	@Override
	public void onPushTokenChanged() {
		LogManager.i(TAG, "onPushAlreadyRegistered");
		sendTokenToServer();
	}
	
	@Override
	public void onPushUnregistered() {
		LogManager.i(TAG, "onPushUnregistered");
		
	}

	@Override
	public void onPushMessageReceived(String message) {
		LogManager.i(TAG, "onPushMessageReceived");
	}

	@Override
	public void onPushError(PushEventErrorType errorType, String errorId) {
		LogManager.i(TAG, "onPushError");
	}

	@Override
	public void onPushRecoverableError(PushEventErrorType errorType, String errorId) {
		LogManager.i(TAG, "onPushRecoverableError");
		// The delay grows by 3 s per error. The first retry runs at once (count 0), the second
		// after 3 s, and the tenth after 27 s, leaving the count at 10. The eleventh error fails
		// this check and schedules the alarm instead.
		if (mPushRetryCount + 1 > 10) {
			LogManager.i(TAG, "Failed to register push; exceed max. try count.");
			scheduleFCMRetry();
			return;
		}
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){

			@Override
			public void run() {
				LogManager.i(TAG, "retry push registration. ("+mPushRetryCount+")");
				registerPush();
			}
		}, 3000 * mPushRetryCount);
		mPushRetryCount++;
	}
	
	private void scheduleFCMRetry() {
        LogManager.d(TAG, "scheduleFCMRetry");
        Intent service = new Intent(this,
                FCMRetryService.class);
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request code, so at
        // most one such restart is pending.
        PendingIntent piService = PendingIntent.getService(
                this,
                -1,
                service,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mAlarmTimer = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // RTC does not wake the device, so the restart fires 15 s later or when the device next
        // wakes.
        mAlarmTimer.set(AlarmManager.RTC,
                System.currentTimeMillis() + 15 * 1000,
                piService);
    }

}
