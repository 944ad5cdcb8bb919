/*
 * Stand-in for pjsua2's AccountNatConfig (the native pjsua2 library is not served here): an account's NAT settings, kept as given (loopback needs no NAT handling).
 */
package org.pjsip.pjsua2;

public class AccountNatConfig {
    /**
     * Starts at 0 in this stub, while pjsua's default keep-alive interval is 15 seconds.
     */
    private long udpKaIntervalSec;
    private int contactRewriteUse;
    private int contactRewriteMethod;

    public void setUdpKaIntervalSec(long udpKaIntervalSec) {
        this.udpKaIntervalSec = udpKaIntervalSec;
    }

    public void setContactRewriteUse(int contactRewriteUse) {
        this.contactRewriteUse = contactRewriteUse;
    }

    public void setContactRewriteMethod(int contactRewriteMethod) {
        this.contactRewriteMethod = contactRewriteMethod;
    }
}
