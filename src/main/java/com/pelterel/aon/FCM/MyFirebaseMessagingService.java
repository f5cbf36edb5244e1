/*
 * Receives Firebase data messages and token updates for the app. Each message's data entries are
 * copied into a Bundle. A non-empty "type" value or a "da" key marks the message for an in-app
 * broadcast. A "type" value picks a notice notification, and "da" gives a message notification
 * only while the app is in the background. New tokens reach the listeners in a static list through
 * dispatchEvent. When created, the service registers itself with the SIP service manager as its
 * Firebase message handler.
 */
package com.pelterel.aon.FCM;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelterel.aon.AonApplication;
import com.pelterel.aon.AonNotificationUtil;
import com.pelterel.aon.FCMEventListener;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.sipsdk.SipFirebaseMessagingHandler;
import com.pelterel.sipsdk.SipServiceManager;
import com.priretec.vakalibrary.LogManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MyFirebaseMessagingService extends FirebaseMessagingService implements SipFirebaseMessagingHandler {

    private static final String TAG = "AonFCMListenerService";



    protected static final String sTag = "fcmIntent";
    protected enum FCMEventType {
        onFCMRegistered,
        onFCMUnregistered,
        onFCMMessageReceived,
        onFCMError,
        onFCMRecoverableError
    };

    /**
     * Shared by all instances and by the static add and remove methods, so listeners can be
     * registered without a service instance.
     */
    private static ArrayList<FCMEventListener> sListener = new ArrayList<FCMEventListener>();


    @Override
    public void onCreate() {
        super.onCreate();
        SipServiceManager.getInstance(this).registerFirebaseMsgHandler(this);
    }


    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The new token is passed as the registration id; this is the only place in the class that
        // dispatches an event.
        dispatchEvent(FCMEventType.onFCMRegistered, s, null, null);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        Log.v(TAG, "onMessageReceived from (" + from + ")");

        Map<String, String> map = message.getData();
        boolean isBroadcast = false;
        Bundle bundle = new Bundle();
        // A message with no data entries leaves isBroadcast false, so nothing is sent.
        if (map != null && !map.isEmpty()) {
            Set<String> mapKeys = map.keySet();
            for (String key : mapKeys) {
                LogManager.v(TAG, "   " + key + ":" + map.get(key));
                try {
                    bundle.putString(key, map.get(key));
                } catch (Exception e) {
                }
            }
            // Only the "da" branch uses this result.
            boolean isOnForeground = isAppOnForeground(getApplicationContext());
            AonNotificationUtil aonNoti = new AonNotificationUtil(getApplicationContext(), (AonApplication) getApplication());


            Log.v(TAG, "onMessageReceived type:" + map.get("type"));
            // Both key presence and a non-empty value are required, so a "type" of "" falls
            // through to the "da" check. The value is trimmed before matching, so " popImg "
            // matches. An unmatched type still sets isBroadcast but shows no notice.
            if (map.containsKey("type") && map.get("type") != null && !map.get("type").equals("")) {
                String type = map.get("type").trim();
                if (type.equals("launchApp")) {
                    aonNoti.setNoticeNotification(bundle, AonNotificationUtil.NoticeType.LaunchApp);
                } else if (type.equals("popImg")) {
                    aonNoti.setNoticeNotification(bundle, AonNotificationUtil.NoticeType.DisplayImage);
                } else if (type.equals("inAppBrowser")) {
                    aonNoti.setNoticeNotification(bundle, AonNotificationUtil.NoticeType.InternalBrowser);
                } else if (type.equals("extBrowser")) {
                    aonNoti.setNoticeNotification(bundle, AonNotificationUtil.NoticeType.ExternalBrowser);
                }
                isBroadcast = true;
            } else if (map.containsKey("da")) {
                isBroadcast = true;
                if (!isOnForeground) {
                    LogManager.v(TAG, "app is on background, make notification");
                    aonNoti.setMessageNotification(bundle);
                } else {
                    LogManager.v(TAG, "app is on foreground, skip notification");
                }
            }
        }

        // The broadcast carries the sender as PROJECT_ID and all data entries as BUNDLE, and is
        // delivered only within this app's package.
        if (isBroadcast) {
            Intent br = new Intent(FCMBroadcastType.FCMBROADCAST);
            br.putExtra(FCMBroadcastType.FCMBROADCAST_TYPE, FCMBroadcastType.MESSAGE_RECEIVED);
            br.putExtra(FCMBroadcastType.PROJECT_ID, from);
            br.putExtra(FCMBroadcastType.BUNDLE, bundle);
            br.setPackage(getPackageName());
            this.sendBroadcast(br);
        }
    }

    /**
     * Reads CommonActivity's static status: Active or GotoForeground count as foreground, and any
     * other status counts as background.
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (CommonActivity.sActivityStatus == CommonActivity.ActivityStatus.Active || CommonActivity.sActivityStatus == CommonActivity.ActivityStatus.GotoForeground) {
            LogManager.v("FCMIntentService", "isAppOnForeground: yes.");
            return true;
        } else {
            LogManager.v("FCMIntentService", "isAppOnForeground: no.");
            return false;
        }
    }

    /**
     * Null and already-registered listeners are skipped, so each listener is called at most once
     * per event.
     */
    public static void addFCMEventListener(FCMEventListener inEventListener) {
        if (inEventListener == null) {
            return;
        }
        if (!(sListener.contains(inEventListener))) {
            sListener.add(inEventListener);
        }
    }

    public static void removeFCMEventListener(FCMEventListener inEventListener) {
        if (inEventListener == null) {
            return;
        }
        // Removing a listener that is not registered does nothing.
        sListener.remove(inEventListener);
    }

    /**
     * Calls the method matching the event type on every registered listener, in the order they
     * were added. inRegistrationId feeds the two registration events, inMessage the message event,
     * and inResID the two error events. Callbacks must not add or remove listeners, because the
     * list is iterated directly while they run.
     */
    protected void dispatchEvent(FCMEventType inEventType, String inRegistrationId, Intent inMessage,
                                 String inResID) {
        FCMEventListener listener;

        Iterator<FCMEventListener> it = sListener.iterator();

        while (it.hasNext()) {

            listener = it.next();

            switch (inEventType) {
                case onFCMRegistered:
                    listener.onFCMRegistered(inRegistrationId);
                    break;

                case onFCMUnregistered:
                    listener.onFCMUnregistered(inRegistrationId);
                    break;

                case onFCMMessageReceived:
                    listener.onFCMMessageReceived(inMessage);
                    break;

                case onFCMError:
                    listener.onFCMError(inResID);
                    break;

                case onFCMRecoverableError:
                    listener.onFCMRecoverableError(inResID);
                    break;

            }
        }

        // Message events also log a marker after all listeners have run.
        if (inEventType == FCMEventType.onFCMMessageReceived) {
            // to be called widget
            LogManager.d(sTag, "to be called widget");

        }
    }
}
