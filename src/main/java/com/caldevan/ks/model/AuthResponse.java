/*
 * Holds the provider's authentication answer as raw strings: switch and bridge addresses and
 * ports, display colours and texts, and further settings under short names. There are no setters
 * and no constructor arguments, so values arrive only by reflection, as done by the converter
 * behind authenticate's Call<AuthResponse>. Getters hand back the stored text unchanged, still
 * encoded, so decoding is left to each caller.
 */
package com.caldevan.ks.model;

/**
 * The provider's answer to authenticate: every field is base64 of its text (App_Sip_On.decode).
 */
public class AuthResponse {
    /**
     * A field stays null when the response leaves it out, so callers must check for null before
     * decoding.
     */
    private String status;
    private String switchIp;
    /**
     * Ports are kept as text here too; any conversion to a number happens in the code that reads
     * them.
     */
    private String switchPort;
    private String bridgeIp;
    private String bridgePort;
    private String headerText;
    private String footerColor;
    private String bgGradientStart;
    private String tabSelectedColor;
    private String tabNormalColor;
    private String headerFontSize;
    private String tabContentColor;
    private String bridgeStatus;
    private String pt;
    private String ep;
    private String dspo;
    private String drpo;
    private String rep;
    private String kai;
    private String vipEnc;
    private String vUnameEnc;
    private String vpwdEnc;
    private String ivr;
    private String footerText;

    public String getStatus() {
        return status;
    }

    public String getSwitchIp() {
        return switchIp;
    }

    public String getSwitchPort() {
        return switchPort;
    }

    public String getBridgeIp() {
        return bridgeIp;
    }

    public String getBridgePort() {
        return bridgePort;
    }

    public String getHeaderText() {
        return headerText;
    }

    public String getFooterColor() {
        return footerColor;
    }

    public String getBgGradientStart() {
        return bgGradientStart;
    }

    public String getTabSelectedColor() {
        return tabSelectedColor;
    }

    public String getTabNormalColor() {
        return tabNormalColor;
    }

    public String getHeaderFontSize() {
        return headerFontSize;
    }

    public String getTabContentColor() {
        return tabContentColor;
    }

    public String getBridgeStatus() {
        return bridgeStatus;
    }

    public String getPt() {
        return pt;
    }

    public String getEp() {
        return ep;
    }

    public String getDspo() {
        return dspo;
    }

    public String getDrpo() {
        return drpo;
    }

    public String getRep() {
        return rep;
    }

    public String getKai() {
        return kai;
    }

    public String getVipEnc() {
        return vipEnc;
    }

    public String getVUnameEnc() {
        return vUnameEnc;
    }

    public String getVpwdEnc() {
        return vpwdEnc;
    }

    public String getIvr() {
        return ivr;
    }

    public String getFooterText() {
        return footerText;
    }
}
