/*
 * Stand-in for pjsua2's pjsip_inv_state (the native pjsua2 library is not served here): INVITE session states.
 */
package org.pjsip.pjsua2;

public enum pjsip_inv_state {
    /**
     * There is no swigValue or swigToEnum here, while pjsua2's generated enum provides both.
     */
    PJSIP_INV_STATE_NULL,
    PJSIP_INV_STATE_CALLING,
    PJSIP_INV_STATE_INCOMING,
    PJSIP_INV_STATE_EARLY,
    PJSIP_INV_STATE_CONNECTING,
    PJSIP_INV_STATE_CONFIRMED,
    PJSIP_INV_STATE_DISCONNECTED
}
