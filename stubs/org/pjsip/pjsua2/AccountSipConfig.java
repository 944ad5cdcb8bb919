/*
 * Stand-in for pjsua2's AccountSipConfig (the native pjsua2 library is not served here): an account's SIP settings: outbound proxies and credentials.
 */
package org.pjsip.pjsua2;

public class AccountSipConfig {
    private StringVector proxies = new StringVector();
    private AuthCredInfoVector authCreds = new AuthCredInfoVector();

    public StringVector getProxies() {
        return proxies;
    }

    public void setProxies(StringVector proxies) {
        this.proxies = proxies;
    }

    public AuthCredInfoVector getAuthCreds() {
        return authCreds;
    }
}
