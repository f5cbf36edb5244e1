package org.linphone.core;

/**
 * Stand-in for the linphone SDK's org.linphone.core.AccountParams: the settings of one account;
 * changed on a clone and applied with Account.setParams.
 */
public class AccountParams implements Cloneable {
    Address identityAddress;
    String serverAddress;
    TransportType transport;
    boolean registerEnabled = true;
    String contactUriParameters;

    AccountParams() {
    }

    public Address getIdentityAddress() {
        return identityAddress;
    }

    public void setRegisterEnabled(boolean enabled) {
        registerEnabled = enabled;
    }

    public void setContactUriParameters(String parameters) {
        contactUriParameters = parameters;
    }

    @Override
    public AccountParams clone() {
        try {
            return (AccountParams) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
