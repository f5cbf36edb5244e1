package org.linphone.core;

/**
 * Stand-in for the linphone SDK's org.linphone.core.CoreListenerStub: the core's callbacks, each
 * empty until overridden. The stand-in core calls them on the thread that changed its state.
 */
public class CoreListenerStub {
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
    }

    public void onRegistrationStateChanged(Core core, ProxyConfig proxyConfig, RegistrationState state, String message) {
    }

    public void onEcCalibrationResult(Core core, EcCalibratorStatus status, int delayMs) {
    }
}
