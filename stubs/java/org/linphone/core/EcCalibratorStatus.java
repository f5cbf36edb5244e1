package org.linphone.core;

/**
 * Stand-in for the linphone SDK's org.linphone.core.EcCalibratorStatus: the result of the echo canceller calibration.
 */
public enum EcCalibratorStatus {
    InProgress, Done, Failed, DoneNoEcho
}
