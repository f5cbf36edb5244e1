/*
 * Reacts to Firebase token refreshes by reading the new token and, when one is present, starting
 * FCMRegistrationIntentService to broadcast it to the app.
 */
package com.pelterel.aon.FCM;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class InstanceIDListenerService extends FirebaseInstanceIdService {

    private static final String TAG = "AonInstanceIDLS";

    @Override
    public void onTokenRefresh() {

        // Sets up the default Firebase app before FirebaseInstanceId.getInstance reads from it.
        FirebaseApp.initializeApp(this);

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed Token: " + refreshedToken);
        
        // With a null token no service is started.
        if (refreshedToken != null) {
            Intent refreshIntent = new Intent(this, FCMRegistrationIntentService.class);
            startService(refreshIntent);
        } 
    }
}
