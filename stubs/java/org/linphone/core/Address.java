package org.linphone.core;

/**
 * Stand-in for the linphone SDK's org.linphone.core.Address (the SDK is not served by any
 * registry): a SIP address "[Display Name] <sip:user@domain;params>" kept as its parts.
 */
public class Address {
    private String displayName;
    private final String scheme;
    private final String username;
    private final String domain;
    private final String params;

    /** Parses "sip:user@domain", "sips:user@domain;transport=tls" or "Name <sip:user@domain>". */
    Address(String text) {
        String s = text.trim();
        int lt = s.indexOf('<');
        if (lt >= 0 && s.endsWith(">")) {
            String name = s.substring(0, lt).trim();
            if (name.startsWith("\"") && name.endsWith("\"") && name.length() >= 2) {
                name = name.substring(1, name.length() - 1);
            }
            displayName = name.isEmpty() ? null : name;
            s = s.substring(lt + 1, s.length() - 1);
        }
        int colon = s.indexOf(':');
        if (colon < 0) throw new IllegalArgumentException("not a SIP address: " + text);
        scheme = s.substring(0, colon);
        s = s.substring(colon + 1);
        int semi = s.indexOf(';');
        params = semi >= 0 ? s.substring(semi) : "";
        if (semi >= 0) s = s.substring(0, semi);
        int at = s.indexOf('@');
        username = at >= 0 ? s.substring(0, at) : null;
        domain = at >= 0 ? s.substring(at + 1) : s;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Package-private here, whereas linphone's Address offers getDomain publicly.
     */
    String getDomain() {
        return domain;
    }

    /** The URI without display name. */
    public String asStringUriOnly() {
        return scheme + ":" + (username != null ? username + "@" : "") + domain + params;
    }

    public String asString() {
        return displayName == null ? asStringUriOnly() : "\"" + displayName + "\" <" + asStringUriOnly() + ">";
    }

    @Override
    public String toString() {
        return asString();
    }
}
