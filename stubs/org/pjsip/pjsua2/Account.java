/*
 * Stand-in for pjsua2's Account (the native pjsua2 library is not served here): an account of the
 * endpoint. It registers at its registrar over the endpoint's UDP transport once the library runs,
 * answering the registrar's digest challenge with its credentials, and hears its incoming calls.
 * The provider's SIP and RTP encryption settings are kept; the stand-in sends plain SIP.
 */
package org.pjsip.pjsua2;

public class Account {
    AccountConfig config;
    private int id = -1;
    private boolean created;
    /** The registration's Call-ID, kept across refreshes, and its last CSeq. */
    String regCallId;
    long regCseq;
    private final int[] sipEncryption = new int[4];
    private final int[] rtpEncryption = new int[4];

    public void setSipEncryption(int integrity, int encryptionType, int enable, int confidence) {
        sipEncryption[0] = integrity;
        sipEncryption[1] = encryptionType;
        sipEncryption[2] = enable;
        sipEncryption[3] = confidence;
    }

    public void setRTPEncryption(int integrity, int encryptionType, int enable, int confidence) {
        rtpEncryption[0] = integrity;
        rtpEncryption[1] = encryptionType;
        rtpEncryption[2] = enable;
        rtpEncryption[3] = confidence;
    }

    /**
     * Adds the account to the endpoint; it registers now if the library runs, else at libStart.
     */
    public void create(AccountConfig config) throws Exception {
        Endpoint endpoint = Endpoint.instance();
        if (endpoint == null || endpoint.libGetState() == pjsua_state.PJSUA_STATE_NULL) {
            throw new Exception("pjsua2: library not created");
        }
        this.config = config;
        id = endpoint.addAccount(this);
        created = true;
        if (endpoint.libGetState() == pjsua_state.PJSUA_STATE_RUNNING) {
            endpoint.register(this, true);
        }
    }

    public int getId() {
        return id;
    }

    /**
     * Sends a REGISTER (renew) or an un-REGISTER, once the library runs.
     */
    public void setRegistration(boolean renew) throws Exception {
        if (!created) {
            throw new Exception("pjsua2: account not created");
        }
        Endpoint.requireRunning();
        Endpoint.instance().register(this, renew);
    }

    /**
     * Un-registers the account if it is registered, and removes it from the endpoint.
     */
    public void delete() {
        Endpoint endpoint = Endpoint.instance();
        if (created && endpoint != null) {
            endpoint.removeAccount(this);
        }
        created = false;
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }
}
