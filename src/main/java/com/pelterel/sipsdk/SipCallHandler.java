/*
 * An implementation decides each of these answers; the interface fixes only the arguments it
 * receives.
 */
package com.pelterel.sipsdk;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Hooks the app registers with SipServiceManager.registerCallHandler: the in-call notification,
 * the caller details shown for a call, and the echo canceller calibration result (1 done, 0 done
 * without echo, -1 failed).
 */
public interface SipCallHandler {
    /**
     * currentNotification arrives with the new title, message and icons, so an implementation can
     * update it or build a new one.
     */
    Notification createInCallNotification(Context context, String phoneFrom, String title, String msg, int iconId, Bitmap largeIcon, Notification currentNotification);

    /**
     * Caller details for the call between phoneFrom and phoneTo that started at startCallTime; sets
     * the contact's picture on view when it is not null.
     */
    SipContactInfo getContactInfo(String phoneFrom, String phoneTo, long startCallTime, ImageView view);

    void sendEcCalibrationResult(int result);
}
