package org.linphone.core;

/**
 * Stand-in for the linphone SDK's org.linphone.core.Call: one call of the core and its state
 * machine, with no network and no media. The local side acts through accept, terminate, pause and
 * resume; the far end (played by a test or the start example, as the network would) through
 * remoteAccept and remoteTerminate. At End the call's log gets its duration and status and goes
 * into the core's call logs.
 */
public class Call {
    public enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia,
        Connected, StreamsRunning, Pausing, Paused, Resuming, Referred, Error, End, PausedByRemote,
        UpdatedByRemote, IncomingEarlyMedia, Updating, Released, EarlyUpdatedByRemote, EarlyUpdating
    }

    public enum Dir {
        Outgoing, Incoming
    }

    /** Final status of a call, numbered as the call log stores it (toInt). */
    public enum Status {
        Success, Aborted, Missed, Declined, EarlyAborted, AcceptedElsewhere, DeclinedElsewhere;

        public int toInt() {
            return ordinal();
        }
    }

    private final Core core;
    private final Dir dir;
    private final Address remote;
    private final CallLog log;
    private volatile State state = State.Idle;
    private long connectedAt;

    Call(Core core, Dir dir, Address from, Address to) {
        this.core = core;
        this.dir = dir;
        this.remote = dir == Dir.Outgoing ? to : from;
        this.log = new CallLog(dir, from, to);
    }

    public Core getCore() {
        return core;
    }

    public State getState() {
        return state;
    }

    public Dir getDir() {
        return dir;
    }

    public Address getRemoteAddress() {
        return remote;
    }

    public CallLog getCallLog() {
        return log;
    }

    /** Seconds since the call was connected, 0 before. */
    public synchronized int getDuration() {
        return connectedAt == 0 ? 0 : (int) ((System.currentTimeMillis() - connectedAt) / 1000);
    }

    /** Answers an incoming call that is ringing; -1 in any other state. */
    public int accept() {
        if (dir != Dir.Incoming || state != State.IncomingReceived) return -1;
        connect();
        return 0;
    }

    /** Hangs up: Success once connected, else Declined (incoming) or Aborted (outgoing). */
    public int terminate() {
        if (state == State.End || state == State.Released || state == State.Idle) return -1;
        end(connectedAt != 0 ? Status.Success : dir == Dir.Incoming ? Status.Declined : Status.Aborted);
        return 0;
    }

    public int pause() {
        if (state != State.StreamsRunning) return -1;
        // Here Paused is reached before pause returns; linphone reaches it only when the far end
        // answers the re-INVITE.
        setState(State.Pausing, "Pausing call");
        setState(State.Paused, "Call paused");
        return 0;
    }

    public int resume() {
        if (state != State.Paused) return -1;
        // Here StreamsRunning is reached at once, not after the far end's answer as in linphone.
        setState(State.Resuming, "Resuming");
        setState(State.StreamsRunning, "Streams running");
        return 0;
    }

    /** Sends a keypad tone; with no media there is nothing to play, so only a running call takes one. */
    public int sendDtmf(char dtmf) {
        return state == State.StreamsRunning ? 0 : -1;
    }

    /** The far end answers an outgoing call that is ringing; -1 in any other state. */
    public int remoteAccept() {
        if (dir != Dir.Outgoing || state != State.OutgoingRinging) return -1;
        connect();
        return 0;
    }

    /** The far end hangs up: Success once connected, else Missed (incoming) or Declined (outgoing). */
    public int remoteTerminate() {
        if (state == State.End || state == State.Released || state == State.Idle) return -1;
        end(connectedAt != 0 ? Status.Success : dir == Dir.Incoming ? Status.Missed : Status.Declined);
        return 0;
    }

    private void connect() {
        synchronized (this) {
            connectedAt = System.currentTimeMillis();
        }
        setState(State.Connected, "Connected");
        setState(State.StreamsRunning, "Streams running");
    }

    private void end(Status status) {
        log.status = status;
        log.duration = getDuration();
        core.addCallLog(log);
        setState(State.End, "Call ended");
        core.removeCall(this);
        setState(State.Released, "Call released");
    }

    void setState(State newState, String message) {
        state = newState;
        core.notifyCallState(this, newState, message);
    }
}
