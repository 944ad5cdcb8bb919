/*
 * Mutable bean gathering what the SIP transport and account need: login credentials, switch and
 * bridge addresses, local ports, and encryption parameters for signalling and for media. It does
 * no validation or conversion: addresses and ports taken from the provider stay text, while
 * locally chosen values are ints. Two derived getters name which stored port serves as the
 * transport port and which as the media port, so setup code can ask by role instead of by field.
 */
package com.caldevan.ks.sip;

/**
 * The account and switch settings SipManager registers with: credentials from the login, the
 * rest from the provider's answer stored in "appsettings".
 */
public class SipSettings {
    private String opcode;
    private String username;
    private String password;
    /**
     * Switch and bridge addresses and ports are strings, as in AuthResponse; a port must be parsed
     * before it is used as a number.
     */
    private String switchIp;
    private String switchPort;
    private String bridgeIp;
    private String bridgePort;
    private String bridgeStatus;
    /**
     * localPort is what getTransportPort returns; left unset it is 0.
     */
    private int localPort;
    /**
     * drpo is also the media port through getMediaPort; it is an int here although AuthResponse
     * carries it as text, so whoever fills it must parse it first.
     */
    private int drpo;
    /**
     * Four int settings cover signalling and four with an Rtp prefix cover media; all default to
     * 0, and the setters enforce no range.
     */
    private int enableEnc;
    private int encryptionType;
    private int integrity;
    private int confidence;
    private int enableRtpEnc;
    private int rtpEncryptionType;
    private int rtpIntegrity;
    private int rtpConfidence;
    /**
     * ptime and keepAliveInterval are plain ints defaulting to 0; this class does not fix their
     * units.
     */
    private int ptime;
    private int keepAliveInterval;

    public String getOpcode() {
        return opcode;
    }

    /**
     * Setters store values unchecked, so null strings and negative ints are accepted as they are.
     */
    public void setOpcode(String opcode) {
        this.opcode = opcode;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSwitchIp() {
        return switchIp;
    }

    public void setSwitchIp(String switchIp) {
        this.switchIp = switchIp;
    }

    public String getSwitchPort() {
        return switchPort;
    }

    public void setSwitchPort(String switchPort) {
        this.switchPort = switchPort;
    }

    public String getBridgeIp() {
        return bridgeIp;
    }

    public void setBridgeIp(String bridgeIp) {
        this.bridgeIp = bridgeIp;
    }

    public String getBridgePort() {
        return bridgePort;
    }

    public void setBridgePort(String bridgePort) {
        this.bridgePort = bridgePort;
    }

    public String getBridgeStatus() {
        return bridgeStatus;
    }

    public void setBridgeStatus(String bridgeStatus) {
        this.bridgeStatus = bridgeStatus;
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public int getDrpo() {
        return drpo;
    }

    public void setDrpo(int drpo) {
        this.drpo = drpo;
    }

    public int getEnableEnc() {
        return enableEnc;
    }

    public void setEnableEnc(int enableEnc) {
        this.enableEnc = enableEnc;
    }

    public int getEncryptionType() {
        return encryptionType;
    }

    public void setEncryptionType(int encryptionType) {
        this.encryptionType = encryptionType;
    }

    public int getIntegrity() {
        return integrity;
    }

    public void setIntegrity(int integrity) {
        this.integrity = integrity;
    }

    public int getConfidence() {
        return confidence;
    }

    public void setConfidence(int confidence) {
        this.confidence = confidence;
    }

    public int getEnableRtpEnc() {
        return enableRtpEnc;
    }

    public void setEnableRtpEnc(int enableRtpEnc) {
        this.enableRtpEnc = enableRtpEnc;
    }

    public int getRtpEncryptionType() {
        return rtpEncryptionType;
    }

    public void setRtpEncryptionType(int rtpEncryptionType) {
        this.rtpEncryptionType = rtpEncryptionType;
    }

    public int getRtpIntegrity() {
        return rtpIntegrity;
    }

    public void setRtpIntegrity(int rtpIntegrity) {
        this.rtpIntegrity = rtpIntegrity;
    }

    public int getRtpConfidence() {
        return rtpConfidence;
    }

    public void setRtpConfidence(int rtpConfidence) {
        this.rtpConfidence = rtpConfidence;
    }

    public int getPtime() {
        return ptime;
    }

    public void setPtime(int ptime) {
        this.ptime = ptime;
    }

    public int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    public void setKeepAliveInterval(int keepAliveInterval) {
        this.keepAliveInterval = keepAliveInterval;
    }

    /**
     * The local SIP port: the random port loadSettings picks.
     */
    public int getTransportPort() {
        // Same value as getLocalPort; after setLocalPort(5070), both return 5070.
        return localPort;
    }

    /**
     * The local RTP port: the provider's drpo.
     */
    public int getMediaPort() {
        // Same value as getDrpo; after setDrpo(4000), getMediaPort returns 4000.
        return drpo;
    }
}
