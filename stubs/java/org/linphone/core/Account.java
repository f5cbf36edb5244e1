package org.linphone.core;

/**
 * Stand-in for the linphone SDK's org.linphone.core.Account: one SIP account of the core and its
 * registration state. With no network, the core registers an account that has register enabled and
 * a password in its auth info (Ok), and fails one without (Failed).
 */
public class Account {
    final Core core;
    AccountParams params;
    RegistrationState state = RegistrationState.None;

    Account(Core core, AccountParams params) {
        this.core = core;
        this.params = params;
    }

    public RegistrationState getState() {
        return state;
    }

    public AccountParams getParams() {
        return params;
    }

    /** Applies the params and registers or unregisters as they say. */
    public void setParams(AccountParams params) {
        this.params = params;
        core.updateRegistration(this);
    }

    /** The auth info of the core whose username and domain match this account's identity. */
    public AuthInfo findAuthInfo() {
        return core.findAuthInfo(params.identityAddress);
    }
}
