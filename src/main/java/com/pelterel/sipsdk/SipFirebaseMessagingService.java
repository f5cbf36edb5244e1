/*
 * Bridges Firebase Cloud Messaging into the SIP stack by extending the linphone FirebaseMessaging
 * service. Token refreshes and incoming messages go first through the superclass, then through
 * ensureCoreExists, then to SipServiceManager. The manager passes them to any registered
 * SipFirebaseMessagingHandler and then to SipService. initFirebase fetches the current token on
 * demand and sends it along the same route.
 */
package com.pelterel.sipsdk;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.RemoteMessage;

import org.linphone.core.tools.Log;
import org.linphone.core.tools.firebase.FirebaseMessaging;
import org.linphone.core.tools.service.CoreManager;

public class SipFirebaseMessagingService extends FirebaseMessaging {
    private static final String TAG = "SipFirebaseMessagingService";

    /**
     * The call is asynchronous: the listener runs when FCM returns the token, so nothing is
     * delivered before this method returns.
     */
    public static void initFirebase(Context context) {
        com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // On failure the exception is logged, and neither the core nor the manager is
                    // told.
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();
                    // The core gets the token only when it is already running; the manager is
                    // notified either way.
                    if (CoreManager.isReady()) {
                        CoreManager.instance().setPushToken(token);
                    }
                    SipServiceManager sipService = SipServiceManager.getInstance(context);
                    if(sipService != null) {
                        sipService.fcmOnNewToken(token);
                    }
                }
            });
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // Make sure core is available
        SipApplication.Companion.ensureCoreExists(this, true);
        SipServiceManager sipService = SipServiceManager.getInstance(getApplicationContext());
        if(sipService != null) {
            sipService.fcmOnNewToken(token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // Make sure core is available
        SipApplication.Companion.ensureCoreExists(this, true);
        SipServiceManager sipService = SipServiceManager.getInstance(getApplicationContext());
        if(sipService != null) {
            sipService.fcmOnMessageReceived(message);
        }
    }
}
