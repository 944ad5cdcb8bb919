/*
 * Stand-in for pjsua2's AudioMedia (the native pjsua2 library is not served here): a call's audio
 * port. Audio is a device: no sound flows.
 */
package org.pjsip.pjsua2;

public class AudioMedia {
    public void delete() {
        Endpoint endpoint = Endpoint.instance();
        if (endpoint != null) {
            endpoint.mediaRemove(this);
        }
    }
}
