/*
 * Stand-in for pjsua2's AccountRegConfig (the native pjsua2 library is not served here): an account's registration settings: where and for how long it registers.
 */
package org.pjsip.pjsua2;

public class AccountRegConfig {
    private String registrarUri = "";
    private long timeoutSec = 300;
    private long firstRetryIntervalSec;
    /**
     * Starts at 0 in this stub, unlike pjsua's default retry interval of 300 seconds.
     */
    private long retryIntervalSec;

    public String getRegistrarUri() {
        return registrarUri;
    }

    public void setRegistrarUri(String registrarUri) {
        this.registrarUri = registrarUri;
    }

    public long getTimeoutSec() {
        return timeoutSec;
    }

    public void setTimeoutSec(long timeoutSec) {
        this.timeoutSec = timeoutSec;
    }

    public void setFirstRetryIntervalSec(long firstRetryIntervalSec) {
        this.firstRetryIntervalSec = firstRetryIntervalSec;
    }

    public void setRetryIntervalSec(long retryIntervalSec) {
        this.retryIntervalSec = retryIntervalSec;
    }
}
