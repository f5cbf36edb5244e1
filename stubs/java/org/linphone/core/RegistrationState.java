package org.linphone.core;

/**
 * Stand-in for the linphone SDK's org.linphone.core.RegistrationState: the registration state of an account.
 */
public enum RegistrationState {
    None, Progress, Ok, Cleared, Failed
}
