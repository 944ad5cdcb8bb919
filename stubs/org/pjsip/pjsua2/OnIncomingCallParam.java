/*
 * Stand-in for pjsua2's OnIncomingCallParam (the native pjsua2 library is not served here): the
 * id under which a new Call picks up the incoming INVITE.
 */
package org.pjsip.pjsua2;

public class OnIncomingCallParam {
    private final int callId;

    /**
     * This constructor is package-private and takes the call id, while pjsua2's class has a public
     * no-argument constructor, setCallId and an rdata field.
     */
    OnIncomingCallParam(int callId) {
        this.callId = callId;
    }

    public int getCallId() {
        return callId;
    }
}
