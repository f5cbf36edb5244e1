package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's com.google.firebase.FirebaseApp (Firebase is not served by any registry
 * here): the app's Firebase instance, made once from the application context; no server is
 * contacted.
 */
public class FirebaseApp {
    private static FirebaseApp sInstance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseApp(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
