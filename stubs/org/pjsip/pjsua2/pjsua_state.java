/*
 * Stand-in for pjsua2's pjsua_state (the native pjsua2 library is not served here): library states.
 */
package org.pjsip.pjsua2;

public enum pjsua_state {
    /**
     * There is no swigValue or swigToEnum here, while pjsua2's generated enum has both.
     */
    PJSUA_STATE_NULL,
    PJSUA_STATE_CREATED,
    PJSUA_STATE_INIT,
    PJSUA_STATE_STARTING,
    PJSUA_STATE_RUNNING,
    PJSUA_STATE_CLOSING
}
