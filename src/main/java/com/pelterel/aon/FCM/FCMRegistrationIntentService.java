/*
 * Fetches the current Firebase instance token on a worker thread and reports the outcome in a
 * broadcast with action FCMBROADCAST. A missing token or any exception while fetching it gives a
 * REGISTRATION_FAILED event. Otherwise a completion event carries the token in its TOKEN extra.
 * The starting intent's contents are not read.
 */
package com.pelterel.aon.FCM;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.priretec.vakalibrary.LogManager;

public class FCMRegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public static final String EXTRA_FCM_APP_ID = "EXTRA_FCM_APP_ID";
    private boolean mIsRefreshToken = false;
    public FCMRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String token;
        try {
            FirebaseInstanceId fcm = FirebaseInstanceId.getInstance();
            token = fcm.getToken();
            // A null token means none exists yet; throwing sends it down the same failure path as
            // a real error.
            if (token == null) {
                throw new IllegalStateException("Token not yet generated");
            }

            LogManager.d(TAG, "Registartion Token: " + token);

        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // notify about failed event
            Intent br = new Intent(FCMBroadcastType.FCMBROADCAST);
            br.putExtra(FCMBroadcastType.FCMBROADCAST_TYPE, FCMBroadcastType.REGISTRATION_FAILED);
            sendBroadcast(br);
            // Returning here keeps a completion broadcast from following the failure one.
            return;
        }

        String eventType = mIsRefreshToken ? FCMBroadcastType.REFRESH_TOKEN_COMPLETE : FCMBroadcastType.REGISTRATION_COMPLETE;
        Intent br = new Intent(FCMBroadcastType.FCMBROADCAST);
        br.putExtra(FCMBroadcastType.FCMBROADCAST_TYPE, eventType);

        br.putExtra(FCMBroadcastType.TOKEN, token);
        // Limits delivery to receivers inside this app, so the token does not reach other
        // packages.
        br.setPackage(getPackageName());

        sendBroadcast(br);
    }
}
