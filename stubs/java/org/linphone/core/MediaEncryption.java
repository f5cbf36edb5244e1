package org.linphone.core;

/**
 * Stand-in for the linphone SDK's org.linphone.core.MediaEncryption: the media encryption of calls.
 */
public enum MediaEncryption {
    None, SRTP, ZRTP, DTLS
}
