/*
 * Stand-in for pjsua2's CodecInfoVector (the native pjsua2 library is not served here): the codecs the endpoint offers.
 */
package org.pjsip.pjsua2;

public class CodecInfoVector extends java.util.ArrayList<CodecInfo> {
}
