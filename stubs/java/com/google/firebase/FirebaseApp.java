package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's com.google.firebase.FirebaseApp (Firebase is not served by any registry
 * here): the app's one Firebase instance; no server is contacted.
 */
public class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        // The context is ignored here, unlike in Firebase.
        return INSTANCE;
    }
}
