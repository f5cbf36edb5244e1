package org.linphone.core;

/**
 * Stand-in for the linphone SDK's org.linphone.core.CallLog: the record a call leaves in the core
 * (direction, addresses, start date in seconds, duration in seconds, final status).
 */
public class CallLog {
    private final Call.Dir dir;
    private final Address from;
    private final Address to;
    private final long startDate;
    volatile int duration;
    volatile Call.Status status = Call.Status.Success;

    CallLog(Call.Dir dir, Address from, Address to) {
        this.dir = dir;
        this.from = from;
        this.to = to;
        this.startDate = System.currentTimeMillis() / 1000;
    }

    public Call.Dir getDir() {
        return dir;
    }

    public Call.Status getStatus() {
        return status;
    }

    public long getStartDate() {
        return startDate;
    }

    public int getDuration() {
        return duration;
    }

    public Address getFromAddress() {
        return from;
    }

    public Address getToAddress() {
        return to;
    }
}
