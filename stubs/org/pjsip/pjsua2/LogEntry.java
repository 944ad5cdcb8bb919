/*
 * Stand-in for pjsua2's LogEntry (the native pjsua2 library is not served here): one log line.
 */
package org.pjsip.pjsua2;

public class LogEntry {
    private String msg = "";

    public String getMsg() {
        return msg;
    }
}
