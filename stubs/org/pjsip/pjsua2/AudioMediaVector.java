/*
 * Stand-in for pjsua2's AudioMediaVector (the native pjsua2 library is not served here): the audio ports of the conference bridge.
 */
package org.pjsip.pjsua2;

public class AudioMediaVector extends java.util.ArrayList<AudioMedia> {
}
