/*
 * Stand-in for pjsua2's TimeVal (the native pjsua2 library is not served here): a duration.
 */
package org.pjsip.pjsua2;

public class TimeVal {
    /**
     * Only whole seconds are held here, with no msec field or setters, unlike pjsua2's TimeVal.
     */
    private final long sec;

    TimeVal(long sec) {
        this.sec = sec;
    }

    public long getSec() {
        return sec;
    }
}
