/*
 * Stand-in for pjsua2's pjmedia_type (the native pjsua2 library is not served here): media types.
 */
package org.pjsip.pjsua2;

public enum pjmedia_type {
    /**
     * There is no swigValue or swigToEnum here, and no application or unknown types, while
     * pjsua2's enum has all of these.
     */
    PJMEDIA_TYPE_NONE,
    PJMEDIA_TYPE_AUDIO,
    PJMEDIA_TYPE_VIDEO
}
