/*
 * Stand-in for pjsua2's pj_log_decoration (the native pjsua2 library is not served here): log line decoration bits.
 */
package org.pjsip.pjsua2;

public enum pj_log_decoration {
    /**
     * There are only two members here, while pjlib's enum also has day, year, time and other
     * decoration bits, so swigToEnum here throws for their values.
     */
    PJ_LOG_HAS_NEWLINE(1),
    PJ_LOG_HAS_CR(2);

    private final int value;

    pj_log_decoration(int value) {
        this.value = value;
    }

    public int swigValue() {
        return value;
    }

    public static pj_log_decoration swigToEnum(int value) {
        for (pj_log_decoration e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        throw new IllegalArgumentException("No enum " + pj_log_decoration.class + " with value " + value);
    }
}
