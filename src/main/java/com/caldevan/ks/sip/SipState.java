/*
 * Holds process-wide SIP status and the shared objects other classes reach through getInstance():
 * the SipManager, the current settings, account and account config, and the SIP URI. Constructing
 * it publishes the instance and, through init(), creates a SipManager, which in turn becomes
 * SipManager's own instance. The fields are plain unsynchronized values; only getInstance() is
 * synchronized.
 */
package com.caldevan.ks.sip;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.CallInfo;

import com.caldevan.ks.Utililties.SipUtility;
import com.caldevan.ks.model.CallHandler;

public class SipState {


    /**
     * The most recently constructed instance, or null until a SipState is built.
     */
    private static SipState instance;
    private static boolean creating = false;
    private SipManager sipManager = null;
    private boolean initialized = false;
    private boolean registering = false;
    private SipSettings settings = null;
    private SipAccount account = null;
    private SipUtility utility = null;

    private boolean active = false;
    private CallHandler callHandler = null;
    private String registrationState = "";
    private boolean stopRequested = false;
    private boolean connected = false;
    private boolean ringing = false;
    private boolean speaking = false;
    private boolean onHold = false;
    private AccountConfig accountConfig;
    /**
     * Starts as "" rather than null, so MoreFragment's null check passes until setSipUri(null) is
     * called.
     */
    private String sipUri = "";

    private CallInfo callInfo = null;

    public SipState() {

        instance = this;

        init();

    }

    /**
     * Creates at most one SipManager per SipState. initialized follows isEnabled(), which starts
     * true.
     */
    public void init() {
        if (null == sipManager) {
            creating = true;
            sipManager = new SipManager();

            if (sipManager.isEnabled()) {
                initialized = true;
            }
        }
    }

    public static synchronized SipState getInstance() {
        return instance;
    }

    /**
     * SipManager calls this and setSettings on every load and account build, so they hold the
     * latest attempt, including a null account after a failed create.
     */
    public void setAccount(SipAccount account) {
        this.account = account;
    }

    public void setSettings(SipSettings settings) {
        this.settings = settings;
    }

    public void setCallHandler(CallHandler callHandler) {
        this.callHandler = callHandler;
    }

    public void setSipUri(String sipUri) {
        this.sipUri = sipUri;
    }

    public void setAccountConfig(AccountConfig accountConfig) {
        this.accountConfig = accountConfig;
    }

    /**
     * SipManager.createAccount sets this to false when account creation throws.
     */
    public void setRegistering(boolean registering) {
        this.registering = registering;
    }

    public void setStopRequested(boolean stopRequested) {
        this.stopRequested = stopRequested;
    }

    /**
     * "REGD" while the account is registered, "" otherwise.
     */
    public String getRegistrationState() {
        return registrationState;
    }

    public void setRegistrationState(String registrationState) {
        this.registrationState = registrationState;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public AccountConfig getAccountConfig() {
        return accountConfig;
    }

    public void setRinging(boolean ringing) {
        this.ringing = ringing;
    }

    public SipManager getSipManager() {
        return this.sipManager;
    }

    public void setOnHold(boolean onHold) {
        this.onHold = onHold;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public SipSettings getSettings() {
        return settings;
    }

    public SipAccount getAccount() {
        return this.account;
    }

    public CallHandler getCallHandler() {
        return callHandler;
    }

    public String getSipUri() {
        return sipUri;
    }

}
