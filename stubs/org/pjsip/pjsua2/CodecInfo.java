/*
 * Stand-in for pjsua2's CodecInfo (the native pjsua2 library is not served here): a codec id such
 * as "G729/8000/1" and its static RTP payload type.
 */
package org.pjsip.pjsua2;

public class CodecInfo {
    private final String codecId;
    final int payloadType;

    CodecInfo(String codecId, int payloadType) {
        this.codecId = codecId;
        this.payloadType = payloadType;
    }

    public String getCodecId() {
        return codecId;
    }

    /**
     * Frees the native wrapper; nothing to free here.
     */
    public void delete() {
    }
}
