/*
 * Stand-in for pjsua2's TransportConfig (the native pjsua2 library is not served here): a transport's settings: the local port.
 */
package org.pjsip.pjsua2;

public class TransportConfig {
    /**
     * Only the port is held, while pjsua2's TransportConfig also carries the bound and public
     * addresses and TLS settings.
     */
    private long port;

    public long getPort() {
        return port;
    }

    public void setPort(long port) {
        this.port = port;
    }
}
