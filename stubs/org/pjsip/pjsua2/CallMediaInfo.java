/*
 * Stand-in for pjsua2's CallMediaInfo (the native pjsua2 library is not served here): one media stream of a call.
 */
package org.pjsip.pjsua2;

public class CallMediaInfo {
    /**
     * This stub always reports audio, while pjsua2 reports each stream's negotiated type.
     */
    private pjmedia_type type = pjmedia_type.PJMEDIA_TYPE_AUDIO;

    public pjmedia_type getType() {
        return type;
    }
}
