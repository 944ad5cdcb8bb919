/*
 * Stand-in for pjsua2's AudDevManager (the native pjsua2 library is not served here): the sound
 * device is a device, so there is none; setNoDev records that none is used.
 */
package org.pjsip.pjsua2;

public class AudDevManager {
    private boolean noDevice;

    public void setNoDev() {
        noDevice = true;
    }

    public void delete() {
    }
}
