/*
 * Stand-in for pjsua2's AccountMediaConfig (the native pjsua2 library is not served here): an account's media settings.
 */
package org.pjsip.pjsua2;

public class AccountMediaConfig {
    private TransportConfig transportConfig = new TransportConfig();

    public TransportConfig getTransportConfig() {
        return transportConfig;
    }
}
