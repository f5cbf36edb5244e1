package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId: the push token of this app
 * instance, made on the device (a random id, the same for the life of the process); no server is
 * contacted.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        // Never null here, while Firebase returns null until a token exists.
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
