/*
 * Receives FCM token refreshes and incoming messages, which SipServiceManager forwards to it
 * before SipService handles them.
 */
package com.pelterel.sipsdk;

import com.google.firebase.messaging.RemoteMessage;

public interface SipFirebaseMessagingHandler {
    void onNewToken(String newToken);

    void onMessageReceived(RemoteMessage message);

}
