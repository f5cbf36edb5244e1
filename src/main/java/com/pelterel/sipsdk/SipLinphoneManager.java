/*
 * A stateless singleton: getLc() reads SipApplication's coreContext on every call, so it follows a
 * core replaced by ensureCoreExists and throws if no core has been made yet.
 */
package com.pelterel.sipsdk;

import android.text.TextUtils;

import org.linphone.core.Call;
import org.linphone.core.Core;

/**
 * Places calls on the shared core of SipApplication (getLc() is that core).
 */
public class SipLinphoneManager {
    private static final SipLinphoneManager sInstance = new SipLinphoneManager();

    public static SipLinphoneManager getInstance() {
        return sInstance;
    }

    public static Core getLc() {
        return SipApplication.Companion.getCoreContext().getCore();
    }

    /**
     * Calls to (a SIP address, or a number in the default account's domain) with displayName on
     * the remote address. label, labelNumber and colorCode go to the call screen with the dial
     * intent (SipService.Dial), not through the core. Throws when the core refuses the call.
     */
    public void newOutgoingCall(String to, String displayName, String label, String labelNumber, int colorCode) {
        Call call = getLc().invite(to);
        // A null call means the core did not start one; the exception names the target.
        if (call == null) {
            throw new IllegalStateException("The core could not call " + to);
        }
        // A null or empty displayName leaves the remote address as the core made it.
        if (!TextUtils.isEmpty(displayName)) {
            call.getRemoteAddress().setDisplayName(displayName);
        }
    }
}
