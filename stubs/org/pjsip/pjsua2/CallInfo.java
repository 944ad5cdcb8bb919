/*
 * Stand-in for pjsua2's CallInfo (the native pjsua2 library is not served here): a snapshot of a
 * call.
 */
package org.pjsip.pjsua2;

public class CallInfo {
    private final pjsip_inv_state state;
    private final String remoteUri;
    private final pjsip_status_code lastStatusCode;
    private final long connectDurationSec;
    private final CallMediaInfoVector media = new CallMediaInfoVector();

    CallInfo(pjsip_inv_state state, String remoteUri, pjsip_status_code lastStatusCode, long connectDurationSec) {
        this.state = state;
        this.remoteUri = remoteUri;
        this.lastStatusCode = lastStatusCode;
        this.connectDurationSec = connectDurationSec;
        // Only a confirmed call lists media here, always one audio stream, while pjsua2 lists the
        // streams of the negotiated SDP.
        if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            media.add(new CallMediaInfo());
        }
    }

    public pjsip_inv_state getState() {
        return state;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public pjsip_status_code getLastStatusCode() {
        return lastStatusCode;
    }

    public TimeVal getConnectDuration() {
        return new TimeVal(connectDurationSec);
    }

    public CallMediaInfoVector getMedia() {
        return media;
    }
}
