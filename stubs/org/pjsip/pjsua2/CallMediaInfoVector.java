/*
 * Stand-in for pjsua2's CallMediaInfoVector (the native pjsua2 library is not served here): the media streams of a call.
 */
package org.pjsip.pjsua2;

public class CallMediaInfoVector extends java.util.ArrayList<CallMediaInfo> {
}
