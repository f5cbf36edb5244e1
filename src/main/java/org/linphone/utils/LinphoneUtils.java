/*
 * Static helpers over calls and SIP address text. They filter the core's calls by state, recognise
 * a sip or sips scheme, cut the user part out of an address, read an address's display name and
 * read a string preference.
 */
package org.linphone.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.Core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Helpers over the core's calls and SIP addresses.
 */
public class LinphoneUtils {

    /** The core's calls whose state is one of states, in the core's order. */
    public static List<Call> getCallsInState(Core lc, Collection<Call.State> states) {
        List<Call> found = new ArrayList<>();
        // Walks lc.getCalls() once and keeps its order; an empty states collection gives an empty
        // list.
        for (Call call : lc.getCalls()) {
            if (states.contains(call.getState())) {
                found.add(call);
            }
        }
        return found;
    }

    /** "sip:..." or "sips:..." */
    public static boolean isSipAddress(String address) {
        // The prefixes are case-sensitive, so "SIP:" is not recognised.
        return address != null && (address.startsWith("sip:") || address.startsWith("sips:"));
    }

    /** "sip:1234@host;transport=tls" gives "1234"; text without scheme or domain is kept. */
    public static String getUsernameFromAddress(String address) {
        String username = address;
        // The colon's position is taken before the scheme check but used only when the scheme
        // matched, so plain text containing a colon keeps it.
        int colon = username.indexOf(':');
        // The cuts run in the order scheme, domain, parameters: "sips:1234@host;transport=tls"
        // loses "sips:", then "@host;transport=tls", which gives "1234".
        if (isSipAddress(username)) {
            username = username.substring(colon + 1);
        }
        int at = username.indexOf('@');
        if (at >= 0) {
            username = username.substring(0, at);
        }
        // Parameters are cut again after the domain step, so an address without "@", such as
        // "sip:1234;user=phone", still gives "1234".
        int semi = username.indexOf(';');
        if (semi >= 0) {
            username = username.substring(0, semi);
        }
        return username;
    }

    /** The display name of the address, null when it has none. */
    public static String getAddressDisplayName(Address address) {
        String name = address.getDisplayName();
        // An empty display name is treated the same as a missing one.
        return TextUtils.isEmpty(name) ? null : name;
    }

    /** A string of the app's default preferences, null when unset. */
    public static String readPreference(Context context, String key) {
        // Reads the default SharedPreferences; a key stored with a non-string type makes getString
        // throw ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }
}
