/*
 * Stand-in for pjsua2's MediaConfig (the native pjsua2 library is not served here): the media settings, kept as given (audio is a device: no media flows).
 */
package org.pjsip.pjsua2;

public class MediaConfig {
    private long ecTailLen;
    private long ptime;

    public void setEcTailLen(long ecTailLen) {
        this.ecTailLen = ecTailLen;
    }

    public void setPtime(long ptime) {
        this.ptime = ptime;
    }
}
