/*
 * Stand-in for pjsua2's UaConfig (the native pjsua2 library is not served here): the user-agent settings, kept as given.
 */
package org.pjsip.pjsua2;

public class UaConfig {
    /**
     * These values are only stored, with no getters to read them back, while pjsua2's UaConfig has
     * getters and libInit applies its settings.
     */
    private String userAgent;
    private long maxCalls = 4;
    private long threadCnt = 1;
    private boolean mainThreadOnly;

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setMaxCalls(long maxCalls) {
        this.maxCalls = maxCalls;
    }

    public void setThreadCnt(long threadCnt) {
        this.threadCnt = threadCnt;
    }

    public void setMainThreadOnly(boolean mainThreadOnly) {
        this.mainThreadOnly = mainThreadOnly;
    }
}
