/*
 * Stand-in for pjsua2's OnCallStateParam (the native pjsua2 library is not served here): the parameter of Call.onCallState.
 */
package org.pjsip.pjsua2;

public class OnCallStateParam {
}
