package org.linphone.core;

/**
 * Stand-in for the linphone SDK's org.linphone.core.PayloadType: one audio codec of the core with
 * its enabled flag.
 */
public class PayloadType {
    private final String mimeType;
    private final int clockRate;
    private boolean enabled = true;

    PayloadType(String mimeType, int clockRate) {
        this.mimeType = mimeType;
        this.clockRate = clockRate;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getClockRate() {
        return clockRate;
    }

    public synchronized boolean enabled() {
        return enabled;
    }

    public synchronized int enable(boolean value) {
        enabled = value;
        return 0;
    }
}
