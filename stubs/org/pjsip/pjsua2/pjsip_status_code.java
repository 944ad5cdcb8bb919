/*
 * Stand-in for pjsua2's pjsip_status_code (the native pjsua2 library is not served here): SIP status codes.
 */
package org.pjsip.pjsua2;

public enum pjsip_status_code {
    /**
     * Only these codes exist here, so swigToEnum throws for a code such as 481 or 488, which
     * pjsua2's enum lists.
     */
    PJSIP_SC_TRYING(100),
    PJSIP_SC_RINGING(180),
    PJSIP_SC_PROGRESS(183),
    PJSIP_SC_OK(200),
    PJSIP_SC_UNAUTHORIZED(401),
    PJSIP_SC_FORBIDDEN(403),
    PJSIP_SC_NOT_FOUND(404),
    PJSIP_SC_PROXY_AUTHENTICATION_REQUIRED(407),
    PJSIP_SC_REQUEST_TIMEOUT(408),
    PJSIP_SC_TEMPORARILY_UNAVAILABLE(480),
    PJSIP_SC_BUSY_HERE(486),
    PJSIP_SC_REQUEST_TERMINATED(487),
    PJSIP_SC_INTERNAL_SERVER_ERROR(500),
    PJSIP_SC_BAD_GATEWAY(502),
    PJSIP_SC_SERVICE_UNAVAILABLE(503),
    PJSIP_SC_SERVER_TIMEOUT(504),
    PJSIP_SC_DECLINE(603);

    private final int value;

    pjsip_status_code(int value) {
        this.value = value;
    }

    public int swigValue() {
        return value;
    }

    public static pjsip_status_code swigToEnum(int value) {
        for (pjsip_status_code e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        throw new IllegalArgumentException("No enum " + pjsip_status_code.class + " with value " + value);
    }
}
