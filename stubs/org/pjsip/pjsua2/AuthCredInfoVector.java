/*
 * Stand-in for pjsua2's AuthCredInfoVector (the native pjsua2 library is not served here): an account's credentials.
 */
package org.pjsip.pjsua2;

public class AuthCredInfoVector extends java.util.ArrayList<AuthCredInfo> {
}
