/*
 * Holds the string constants shared by the broadcast intents: the action name, the extra naming
 * the event kind, the event kind values, and the extra keys for sender, payload and token.
 */
package com.pelterel.aon.FCM;

public class FCMBroadcastType {

    public static final String FCMBROADCAST = "FCMBROADCAST";
    public static final String FCMBROADCAST_TYPE = "FCMBROADCAST_TYPE";

    public static final String REGISTRATION_COMPLETE = "REGISTRATION_COMPLETE";
    public static final String REFRESH_TOKEN_COMPLETE = "REFRESH_TOKEN_COMPLETE";
    public static final String REGISTRATION_FAILED = "REGISTRATION_FAILED";
    public static final String MESSAGE_RECEIVED = "MESSAGE_RECEIVED";
    public static final String PROJECT_ID = "PROJECT_ID";
    public static final String BUNDLE = "BUNDLE";

    /**
     * Key of the extra that carries the token in completion broadcasts.
     */
    public static final String TOKEN = "token";


}
