package org.linphone.core;

/**
 * Stand-in for the linphone SDK's org.linphone.core.AccountCreator: collects username, domain,
 * password, display name and transport, and makes the account on the core (no server account is
 * created: the xml-rpc url is kept and not called).
 */
public class AccountCreator {
    private final Core core;
    private final String xmlRpcUrl;
    private String language;
    private String username;
    private String domain;
    private String password;
    private String displayName;
    private TransportType transport = TransportType.Udp;

    AccountCreator(Core core, String xmlRpcUrl) {
        this.core = core;
        this.xmlRpcUrl = xmlRpcUrl;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setTransport(TransportType transport) {
        this.transport = transport;
    }

    private AccountParams params() {
        AccountParams params = new AccountParams();
        params.identityAddress = new Address("sip:" + username + "@" + domain);
        params.identityAddress.setDisplayName(displayName);
        params.transport = transport;
        params.serverAddress = "sip:" + domain + ";transport=" + transport.name().toLowerCase();
        return params;
    }

    /** Builds the proxy config for these fields; it is not added to the core. */
    public ProxyConfig createProxyConfig() {
        return new ProxyConfig(params());
    }

    /** Adds the auth info and the account to the core, makes it the default and registers it. */
    public Account createAccount() {
        // Linphone's createAccount sends a creation request to the xml-rpc server and returns a
        // status; here nothing is sent, and the account goes straight into the core.
        core.addAuthInfo(new AuthInfo(username, password, domain));
        Account account = new Account(core, params());
        core.addAccount(account);
        return account;
    }
}
