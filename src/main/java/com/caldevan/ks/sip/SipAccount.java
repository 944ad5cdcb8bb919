/*
 * A pjsua2 Account subclass that turns library callbacks into app state. A registration result
 * updates SipState, then goes to SipManager.currentListener with its code, reason and expiration;
 * an incoming call is wrapped as a SipCall and handed to the same listener. Each step is skipped
 * when its target is null, so callbacks arriving before SipState or a listener exists change
 * nothing there.
 */
package com.caldevan.ks.sip;

import android.util.Log;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.pjsip_status_code;

import java.util.ArrayList;
import java.util.List;

/**
 * The SIP account: its registration state goes into SipState ("REGD" while registered) and, with
 * incoming calls, to SipManager's listener.
 */
public class SipAccount extends Account {
    private final AccountConfig config;
    private final List<String> entries = new ArrayList<>();

    public SipAccount(AccountConfig config) {
        this.config = config;
    }

    public void addEntry(String entry) {
        entries.add(entry);
    }

    /**
     * Sends a new REGISTER for this account (renew) or un-registers it.
     */
    public void reRegistration(int accountId, boolean renew) {
        Log.v("PJSIP", "reRegistration of account " + accountId + " as " + config.getIdUri());
        try {
            setRegistration(renew);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRegState(OnRegStateParam prm) {
        // A 200 with expiration 0 is the answer to an un-registration, so it counts as not
        // registered, as does any code other than 200.
        boolean registered = prm.getCode() == pjsip_status_code.PJSIP_SC_OK && prm.getExpiration() > 0;
        if (SipState.getInstance() != null) {
            SipState.getInstance().setRegistrationState(registered ? "REGD" : "");
            // The registering flag is cleared on every outcome, success or failure.
            SipState.getInstance().setRegistering(false);
        }
        if (SipManager.currentListener != null) {
            SipManager.currentListener.notifyRegState(prm.getCode(), prm.getReason(), prm.getExpiration());
        }
    }

    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
        SipCall call = new SipCall(this, prm.getCallId());
        if (SipManager.currentListener != null) {
            SipManager.currentListener.notifyIncomingCall(call);
        }
    }
}
