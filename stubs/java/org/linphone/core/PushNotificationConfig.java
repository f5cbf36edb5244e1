package org.linphone.core;

/**
 * Stand-in for the linphone SDK's org.linphone.core.PushNotificationConfig: the push settings of a
 * proxy config (none are read or set by the code).
 */
public class PushNotificationConfig {
    PushNotificationConfig() {
    }
}
