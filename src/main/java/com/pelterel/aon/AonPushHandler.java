/*
 * Singleton that connects MyFirebaseMessagingService to the app's PushEventListeners and stores
 * the push registration token in the "PushPref" preferences together with the app versionCode.
 * Creating the instance registers its inner FCM listener and starts the service. Registration
 * callbacks compare the new token with the stored one to choose between a new-registration and a
 * token-changed event, and unregistration wipes the stored details. Removing the last listener or
 * calling cleanPushEventListener detaches from the service, and destroyInstance also drops the
 * singleton.
 */
package com.pelterel.aon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pelterel.aon.FCM.MyFirebaseMessagingService;
import com.priretec.vakalibrary.LogManager;

import java.util.ArrayList;

public class AonPushHandler {

    /**
     * Adapter that turns each FCM callback into a PushEventType. Registration callbacks also
     * update the stored token before listeners are told.
     */
    private class FCMEventListenerImpl implements FCMEventListener {

        @Override
        public void onFCMRegistered(String registrationId) {
            registerAppServer(registrationId);
        }

        @Override
        public void onFCMUnregistered(String registrationId) {
            unregisterAppServer(registrationId);
        }

        @Override
        public void onFCMMessageReceived(Intent intent) {
            // Listeners receive "" when the intent has no "message" extra.
            String message = "";
            if(intent.hasExtra("message")){
            	Bundle bundle = intent.getExtras();
            	message = bundle.getString("message");
            }
            LogManager.d(sTag, "onFCMMessageReceived:"+message);
            dispatchEvent(PushEventType.onPushMessageReceived, message, null);
        }

        @Override
        public void onFCMError(String msg) {
            dispatchEvent(PushEventType.onPushError, null, msg);
        }

        @Override
        public void onFCMRecoverableError(String msg) {
            dispatchEvent(PushEventType.onPushRecoverableError, null, msg);
        }

    }

    /**
     * Internal event kinds that dispatchEvent maps onto PushEventListener callbacks.
     */
    private enum PushEventType {
        onPushNewRegistered, onPushTokenChanged, onPushRegistrationFail, onPushUnregistrationFail, onPushUnregistered, onPushMessageReceived, onPushError, onPushRecoverableError;
    }

    private static AonPushHandler sInstance;
    private static final String sTag = "PushHandler";

    private ArrayList<PushEventListener> mListeners;
    private FCMEventListenerImpl mFcmListener;
    private Context mContext;

    private static final String sPushTokenKey = "sPushTokenKey";
    /**
     * Preference key names used as they stand. Both the token and the version are written only
     * through saveRegistrationDetails.
     */
    private static final String sPushTokenAppVersion = "sPushToenAppVersion";
    private static final String sPreferenceFile = "PushPref";

    /**
     * Push management starts as soon as the instance is created, before any listener has been
     * added.
     */
    private AonPushHandler(Context context) {
        mListeners = new ArrayList<PushEventListener>();
        mFcmListener = null;
        mContext = null;

        mContext = context;

        mFcmListener = this.new FCMEventListenerImpl();
        setManagePush(true);
    }

    /**
     * The context from the first call is kept for the singleton's lifetime, and later arguments
     * are ignored.
     */
    public static AonPushHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AonPushHandler(context);
        }
        return sInstance;
    }

    /**
     * Requires an existing instance. It detaches the FCM listener first and then clears the
     * singleton, so the next getInstance builds a fresh one.
     */
    public static void destroyInstance() {
        sInstance.setManagePush(false);
        sInstance = null;
    }

    /**
     * True registers the inner listener and starts the service. False only removes the listener
     * and does not stop the service.
     */
    public void setManagePush(boolean value) {
        if (value) {
            MyFirebaseMessagingService.addFCMEventListener(mFcmListener);
            // Pushes arrive at SipFirebaseMessagingService; once created, this service is its app handler.
            mContext.startService(new Intent(mContext, MyFirebaseMessagingService.class));
        } else {
            MyFirebaseMessagingService.removeFCMEventListener(mFcmListener);
        }
    }

    public void addPushEventListener(PushEventListener listener) {
        if (listener == null) {
            return;
        }
        // Duplicates are ignored, so each listener is notified once per event.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removePushEventListener(PushEventListener listener) {
        if (listener == null) {
            return;
        }
        mListeners.remove(listener);
        // Once the last listener is removed, the handler stays detached even if listeners are
        // added later, until setManagePush(true) is called again.
        if (mListeners.size() == 0) {
            setManagePush(false);
        }
    }

    /**
     * Returns the live list, so changes made by the caller affect dispatching.
     */
    public ArrayList<PushEventListener> getListener(){
        return mListeners;
    }

    /**
     * Every listener receives the callback for the type. msg is used only for received messages,
     * and error only for the error types.
     */
    private void dispatchEvent(PushEventType type, String msg, String error) {
        LogManager.d(sTag, "listeners size?" + (mListeners == null ? "null" : ""+mListeners.size()));
        for (PushEventListener l : mListeners) {
            switch (type) {
                case onPushNewRegistered:
                    l.onPushRegistered();
                    break;
                case onPushTokenChanged:
                    l.onPushTokenChanged();
                    break;
                case onPushUnregistered:
                    l.onPushUnregistered();
                    break;
                case onPushRegistrationFail:
                    l.onPushError(PushEventListener.PushEventErrorType.registration, error);
                    break;
                case onPushUnregistrationFail:
                    l.onPushError(PushEventListener.PushEventErrorType.unregistration, error);
                    break;
                case onPushMessageReceived:
                    l.onPushMessageReceived(msg);
                    break;
                case onPushError:
                    l.onPushError(PushEventListener.PushEventErrorType.undefined, error);
                    break;
                case onPushRecoverableError:
                    l.onPushRecoverableError(PushEventListener.PushEventErrorType.undefined, error);
                    break;
            }
        }
    }

    /**
     * Returns "" when no token is stored or when the stored versionCode differs from the current
     * one. An absent version reads as Integer.MIN_VALUE.
     */
    public String getRegistrationIdFromPref(Context context) {
        final SharedPreferences prefs = getFCMPreferences(context);
        String registrationId = prefs.getString(sPushTokenKey, "");
        LogManager.i(sTag, "getRegistrationIdFromPref regId = " + registrationId);
        if (registrationId.equals("")) {
            LogManager.v(sTag, "Registration not found from prefs.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(sPushTokenAppVersion, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        LogManager.v(sTag, "Registered version:" + registeredVersion + ", currentVersion:" + currentVersion);
        if (registeredVersion != currentVersion) {
            LogManager.v(sTag, "App version changed.");
            return "";
        }
        return registrationId;
    }



    /**
     * Gets the stored registration ID, if there is one for the current app
     * version.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    public String getRegistrationId(Context context) {
        String regId = getRegistrationIdFromPref(context);
        return regId;
    }

    /**
     * If the stored token is "A" and the new one is "B", listeners get onPushTokenChanged. If
     * nothing is stored, or the token is unchanged, they get onPushRegistered.
     */
    private void registerAppServer(String regId) {
        PushEventType type = PushEventType.onPushNewRegistered;
        String oldRegId = getRegistrationIdFromPref(mContext);
        if (oldRegId != null && !oldRegId.equals("") && !oldRegId.equals(regId)) {
            // token changed
            type = PushEventType.onPushTokenChanged;
        }
        LogManager.i(sTag, "registerAppServer type:" + type.name());
        // Saving before dispatching lets listeners read the new token through getRegistrationId
        // inside their callbacks.
        saveRegistrationDetails(regId, mContext);
        dispatchEvent(type, null, null);
    }

    private void saveRegistrationDetails(String regId, Context context) {
        int appVersion = getAppVersion(context);
        // Wipe existing preferences
        SharedPreferences.Editor editor = context.getSharedPreferences(sPreferenceFile,
                Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.putString(sPushTokenKey, regId);
        editor.putInt(sPushTokenAppVersion, appVersion);
        // commit() writes synchronously, so the stored token is in place before dispatchEvent
        // runs.
        editor.commit();

    }

    private void clearRegistrationDetails(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(sPreferenceFile,
                Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * The regId argument is not used, and the whole preference file is cleared whatever token was
     * passed.
     */
    private void unregisterAppServer(String regId) {
        clearRegistrationDetails(mContext);
        dispatchEvent(PushEventType.onPushUnregistered, null, null);
    }

    /**
     * Uses versionCode to tie a stored token to the build that saved it.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Gets the Preferences used by this application to save the last
     * registration ID, and the app version for which it was stored.
     */
    private SharedPreferences getFCMPreferences(Context context) {
        return context.getSharedPreferences(sPreferenceFile, Context.MODE_PRIVATE);
    }

    /**
     * Drops every listener and detaches from the FCM service without clearing the singleton.
     */
    public void cleanPushEventListener(){
        mListeners.clear();
        setManagePush(false);
    }


}
