package org.linphone.core;

/**
 * Stand-in for the linphone SDK's org.linphone.core.TransportType: the SIP transport of an account.
 */
public enum TransportType {
    Udp, Tcp, Tls, Dtls
}
