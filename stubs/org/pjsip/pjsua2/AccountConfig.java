/*
 * Stand-in for pjsua2's AccountConfig (the native pjsua2 library is not served here): an account's settings.
 */
package org.pjsip.pjsua2;

public class AccountConfig {
    private String idUri = "";
    private AccountRegConfig regConfig = new AccountRegConfig();
    private AccountSipConfig sipConfig = new AccountSipConfig();
    private AccountMediaConfig mediaConfig = new AccountMediaConfig();
    private AccountNatConfig natConfig = new AccountNatConfig();

    public String getIdUri() {
        return idUri;
    }

    public void setIdUri(String idUri) {
        this.idUri = idUri;
    }

    public AccountRegConfig getRegConfig() {
        return regConfig;
    }

    public AccountSipConfig getSipConfig() {
        return sipConfig;
    }

    public AccountMediaConfig getMediaConfig() {
        return mediaConfig;
    }

    public AccountNatConfig getNatConfig() {
        return natConfig;
    }
}
