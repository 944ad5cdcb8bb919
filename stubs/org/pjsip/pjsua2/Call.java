/*
 * Stand-in for pjsua2's Call (the native pjsua2 library is not served here): one INVITE session of
 * an account, outgoing (makeCall) or incoming (created with the id from onIncomingCall). The
 * endpoint does its SIP exchange; its states reach onCallState. Audio is a device: none flows.
 */
package org.pjsip.pjsua2;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.ServerTransaction;

public class Call {
    final Account account;
    final Endpoint endpoint;
    int id;
    volatile pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    volatile pjsip_status_code lastStatusCode;
    String remoteUri = "";
    long connectedAt;
    long disconnectedAt;
    /** The SIP session, kept by the endpoint. */
    ClientTransaction clientTransaction;
    ServerTransaction serverTransaction;
    Dialog dialog;
    String localTag;
    private final AudioMedia audioMedia = new AudioMedia();

    public Call(Account account, int callId) {
        this.account = account;
        this.endpoint = Endpoint.instance();
        this.id = callId;
        endpoint.attachCall(this);
    }

    public void makeCall(String dstUri, CallOpParam prm) throws Exception {
        Endpoint.requireRunning();
        endpoint.invite(this, dstUri);
    }

    /**
     * Answers an incoming call with the parameter's status code (180 rings, 200 connects).
     */
    public void answer(CallOpParam prm) throws Exception {
        endpoint.answer(this, prm.getStatusCode());
    }

    /**
     * Ends the call: BYE once connected, CANCEL while an outgoing call rings, and the parameter's
     * status code (default 603) for an incoming call not yet answered.
     */
    public void hangup(CallOpParam prm) throws Exception {
        endpoint.hangup(this, prm.getStatusCode());
    }

    /**
     * Sends a re-INVITE in the connected call.
     */
    public void reinvite(CallOpParam prm) throws Exception {
        // The parameter is ignored in this stub, while pjsua2 reads its options, such as the
        // unhold flag.
        endpoint.reinvite(this);
    }

    public CallInfo getInfo() throws Exception {
        long end = disconnectedAt > 0 ? disconnectedAt : System.currentTimeMillis();
        long seconds = connectedAt > 0 ? (end - connectedAt) / 1000 : 0;
        return new CallInfo(state, remoteUri, lastStatusCode, seconds);
    }

    public boolean isActive() {
        return state != pjsip_inv_state.PJSIP_INV_STATE_NULL && state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
    }

    /**
     * Returns the same port for any index or call state, while pjsua2 throws for an index that is
     * not active audio.
     */
    public AudioMedia getAudioMedia(int mediaIndex) {
        return audioMedia;
    }

    public void onCallState(OnCallStateParam prm) {
    }
}
