/*
 * Implemented by whatever SipManager.currentListener holds; SipAccount and SipCall call it from
 * pjsua2 callbacks.
 */
package com.caldevan.ks.sip;

import org.pjsip.pjsua2.pjsip_status_code;

/**
 * Receives what the SIP side reports: registration results, incoming calls and call states.
 */
public interface SipListener {
    void notifyRegState(pjsip_status_code code, String reason, int expiration);

    void notifyIncomingCall(SipCall call);

    void notifyCallState(SipCall call);
}
