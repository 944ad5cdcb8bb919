/*
 * Wraps a pjsua2 call on a SipAccount and forwards each state change, as the call object itself,
 * to SipManager's current listener.
 */
package com.caldevan.ks.sip;

import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.OnCallStateParam;

/**
 * A call on the SIP account; its state changes go to SipManager's listener.
 */
public class SipCall extends Call {

    public SipCall(SipAccount account, int callId) {
        super(account, callId);
    }

    @Override
    public void onCallState(OnCallStateParam prm) {
        if (SipManager.currentListener != null) {
            SipManager.currentListener.notifyCallState(this);
        }
    }

    /**
     * The call's audio stream.
     */
    public AudioMedia getMedia() {
        // Index -1 asks pjsua2 for the call's first active audio stream.
        return getAudioMedia(-1);
    }
}
