package org.linphone.core;

/**
 * Stand-in for the linphone SDK's org.linphone.core.AuthInfo: the credentials of one account.
 */
public class AuthInfo {
    final String username;
    final String password;
    final String domain;

    AuthInfo(String username, String password, String domain) {
        this.username = username;
        this.password = password;
        this.domain = domain;
    }
}
