package org.linphone.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.linphone.core.tools.service.CoreManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the linphone SDK's org.linphone.core.Core (the SDK is not served by any registry):
 * keeps accounts with their registration, calls with their states, call logs, audio codecs and the
 * config, and tells its listeners of every change. No network and no media: registration, calls
 * and echo calibration are decided here (see Account and Call).
 */
public class Core {
    private final Config config;
    private final Context context;
    private final List<CoreListenerStub> listeners = new CopyOnWriteArrayList<>();
    private final List<Account> accounts = new ArrayList<>();
    private final List<AuthInfo> authInfos = new ArrayList<>();
    private final List<Call> calls = new ArrayList<>();
    private final List<CallLog> callLogs = new ArrayList<>();
    /**
     * Always these same five codecs, all enabled at first, whereas the SDK's core lists the codecs
     * that its build and configuration provide.
     */
    private final PayloadType[] audioPayloadTypes = {
            new PayloadType("opus", 48000), new PayloadType("speex", 16000), new PayloadType("speex", 8000),
            new PayloadType("PCMU", 8000), new PayloadType("PCMA", 8000)
    };
    private Account defaultAccount;
    private MediaEncryption mediaEncryption = MediaEncryption.None;
    /**
     * Always true here, with no setter; the SDK's Core lets setPushNotificationEnabled turn push
     * notifications off.
     */
    private final boolean pushNotificationEnabled = true;
    private boolean micEnabled = true;

    Core(Config config, Context context) {
        this.config = config;
        this.context = context;
    }

    /** Starts the core; from then on CoreManager hands it out. */
    public int start() {
        CoreManager.setCore(this);
        return 0;
    }

    public Config getConfig() {
        return config;
    }

    public void addListener(CoreListenerStub listener) {
        listeners.add(listener);
    }

    public void removeListener(CoreListenerStub listener) {
        listeners.remove(listener);
    }

    /** Reachable when Android reports a connected network. */
    public boolean isNetworkReachable() {
        // Asks Android again on every call, whereas the SDK's core keeps its own reachability
        // state, which setNetworkReachable can also set.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public boolean isPushNotificationEnabled() {
        return pushNotificationEnabled;
    }

    public MediaEncryption getMediaEncryption() {
        return mediaEncryption;
    }

    public void setMediaEncryption(MediaEncryption encryption) {
        mediaEncryption = encryption;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    public void setMicEnabled(boolean enabled) {
        micEnabled = enabled;
    }

    public PayloadType[] getAudioPayloadTypes() {
        return audioPayloadTypes.clone();
    }

    /**
     * Reads a default-values file ({@code <config><section name><entry name>value}) into the config;
     * a missing file changes nothing.
     */
    public int loadConfigFromXml(String path) {
        if (path == null || !new File(path).isFile()) return -1;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
            NodeList sections = doc.getElementsByTagName("section");
            for (int i = 0; i < sections.getLength(); i++) {
                Element section = (Element) sections.item(i);
                NodeList entries = section.getElementsByTagName("entry");
                for (int j = 0; j < entries.getLength(); j++) {
                    Element entry = (Element) entries.item(j);
                    config.setString(section.getAttribute("name"), entry.getAttribute("name"), entry.getTextContent());
                }
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    // --- accounts ---

    public AccountCreator createAccountCreator(String xmlRpcUrl) {
        return new AccountCreator(this, xmlRpcUrl);
    }

    public synchronized Account getDefaultAccount() {
        return defaultAccount;
    }

    private synchronized Account[] accountList() {
        return accounts.toArray(new Account[0]);
    }

    /** Adds the account, makes it the default and registers it when its params say so. */
    void addAccount(Account account) {
        synchronized (this) {
            accounts.add(account);
            defaultAccount = account;
        }
        updateRegistration(account);
    }

    public void removeAccount(Account account) {
        boolean wasRegistered;
        synchronized (this) {
            if (!accounts.remove(account)) return;
            if (defaultAccount == account) {
                defaultAccount = accounts.isEmpty() ? null : accounts.get(0);
            }
            wasRegistered = account.state == RegistrationState.Ok;
        }
        if (wasRegistered) setRegistrationState(account, RegistrationState.Cleared, "Unregistration done");
    }

    synchronized void addAuthInfo(AuthInfo info) {
        AuthInfo old = findAuthInfo(info.username, info.domain);
        if (old != null) authInfos.remove(old);
        authInfos.add(info);
    }

    public synchronized void removeAuthInfo(AuthInfo info) {
        authInfos.remove(info);
    }

    synchronized AuthInfo findAuthInfo(Address identity) {
        return identity == null ? null : findAuthInfo(identity.getUsername(), identity.getDomain());
    }

    private AuthInfo findAuthInfo(String username, String domain) {
        for (AuthInfo info : authInfos) {
            if (info.username != null && info.username.equals(username)
                    && (info.domain == null || info.domain.equals(domain))) {
                return info;
            }
        }
        return null;
    }

    /** Registers again every account that has register enabled. */
    public void refreshRegisters() {
        for (Account account : accountList()) {
            if (account.params.registerEnabled) updateRegistration(account);
        }
    }

    /**
     * Register enabled: Progress, then Ok when a password is known for the identity, else Failed.
     * Register disabled: a registered account goes to Cleared.
     */
    void updateRegistration(Account account) {
        if (account.params.registerEnabled) {
            setRegistrationState(account, RegistrationState.Progress, "Refreshing");
            AuthInfo auth = account.findAuthInfo();
            if (auth != null && auth.password != null && !auth.password.isEmpty()) {
                setRegistrationState(account, RegistrationState.Ok, "Registration successful");
            } else {
                setRegistrationState(account, RegistrationState.Failed, "Unauthorized");
            }
        } else if (account.state == RegistrationState.Ok || account.state == RegistrationState.Progress) {
            setRegistrationState(account, RegistrationState.Cleared, "Unregistration done");
        }
    }

    private void setRegistrationState(Account account, RegistrationState state, String message) {
        account.state = state;
        ProxyConfig proxyConfig = new ProxyConfig(account.params);
        for (CoreListenerStub l : listeners) l.onRegistrationStateChanged(this, proxyConfig, state, message);
    }

    // --- calls ---

    /**
     * Places a call from the default account to url ("sip:user@domain", or a bare user name in the
     * default account's domain). It goes to OutgoingRinging and rings until either side acts.
     */
    public Call invite(String url) {
        Account account = getDefaultAccount();
        Address from = account != null ? account.params.identityAddress : new Address("sip:anonymous@anonymous.invalid");
        Address to = new Address(url.contains(":") ? url : "sip:" + url + "@" + from.getDomain());
        Call call = new Call(this, Call.Dir.Outgoing, from, to);
        synchronized (this) {
            calls.add(call);
        }
        call.setState(Call.State.OutgoingInit, "Starting outgoing call");
        call.setState(Call.State.OutgoingProgress, "Outgoing call in progress");
        // OutgoingRinging is set at once, on the caller's thread, before invite returns; the SDK's
        // core reaches it only when the remote side answers that it is ringing.
        call.setState(Call.State.OutgoingRinging, "Remote ringing");
        return call;
    }

    /**
     * An incoming call arriving from fromUri to the default account, as the network would deliver it
     * (played by a test or the start example). It rings (IncomingReceived) until either side acts.
     */
    public Call receiveCall(String fromUri) {
        Account account = getDefaultAccount();
        Address to = account != null ? account.params.identityAddress : new Address("sip:anonymous@anonymous.invalid");
        Call call = new Call(this, Call.Dir.Incoming, new Address(fromUri), to);
        synchronized (this) {
            calls.add(call);
        }
        call.setState(Call.State.IncomingReceived, "Incoming call");
        return call;
    }

    public synchronized Call[] getCalls() {
        return calls.toArray(new Call[0]);
    }

    /** The call that is connected and not paused, else null. */
    public synchronized Call getCurrentCall() {
        for (Call call : calls) {
            Call.State s = call.getState();
            if (s == Call.State.Connected || s == Call.State.StreamsRunning) return call;
        }
        return null;
    }

    public synchronized boolean isIncomingInvitePending() {
        for (Call call : calls) {
            if (call.getState() == Call.State.IncomingReceived) return true;
        }
        return false;
    }

    /** The logs of ended calls, newest first. */
    public synchronized CallLog[] getCallLogs() {
        return callLogs.toArray(new CallLog[0]);
    }

    synchronized void addCallLog(CallLog log) {
        callLogs.add(0, log);
    }

    synchronized void removeCall(Call call) {
        calls.remove(call);
    }

    void notifyCallState(Call call, Call.State state, String message) {
        for (CoreListenerStub l : listeners) l.onCallStateChanged(this, call, state, message);
    }

    // --- echo canceller ---

    /** Starts the calibration; with no audio device it reports Failed to the listeners. */
    public int startEchoCancellerCalibration() {
        // Both results reach the listeners on the caller's thread before this method returns,
        // whereas the SDK's core runs a real calibration and reports its result later.
        for (CoreListenerStub l : listeners) l.onEcCalibrationResult(this, EcCalibratorStatus.InProgress, 0);
        for (CoreListenerStub l : listeners) l.onEcCalibrationResult(this, EcCalibratorStatus.Failed, -1);
        return 0;
    }
}
