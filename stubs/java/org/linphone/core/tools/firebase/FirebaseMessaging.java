package org.linphone.core.tools.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.linphone.core.tools.Log;
import org.linphone.core.tools.service.CoreManager;

/**
 * Stand-in for the linphone SDK's org.linphone.core.tools.firebase.FirebaseMessaging: the push
 * service of the SDK. A new token goes to the running core; a push wakes the running core, whose
 * accounts register again.
 */
public class FirebaseMessaging extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        Log.i("[Push Notification] Refreshed token");
        if (CoreManager.isReady()) {
            CoreManager.instance().setPushToken(token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("[Push Notification] Received");
        if (CoreManager.isReady()) {
            CoreManager.instance().getCore().refreshRegisters();
        }
    }
}
