package org.linphone.core;

/**
 * Stand-in for the linphone SDK's org.linphone.core.ProxyConfig: the older view of an account, as
 * the registration callback and AccountCreator.createProxyConfig hand it out.
 */
public class ProxyConfig {
    private final AccountParams params;
    private final PushNotificationConfig pushNotificationConfig = new PushNotificationConfig();

    ProxyConfig(AccountParams params) {
        this.params = params;
    }

    public Address getIdentityAddress() {
        return params.identityAddress;
    }

    public PushNotificationConfig getPushNotificationConfig() {
        return pushNotificationConfig;
    }
}
