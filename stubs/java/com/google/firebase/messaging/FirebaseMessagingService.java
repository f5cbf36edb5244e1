package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService. Nothing arrives
 * by itself: a caller (a test, or the start example playing the push server) starts the service
 * with the action com.google.firebase.MESSAGING_EVENT and the message's fields as extras (then
 * onMessageReceived runs), or with com.google.firebase.messaging.NEW_TOKEN and the extra "token"
 * (then onNewToken runs).
 */
public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
            } else if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
