/*
 * Stand-in for pjsua2's LogWriter (the native pjsua2 library is not served here): the base of a
 * log sink; the stand-in writes no log lines to it.
 */
package org.pjsip.pjsua2;

public class LogWriter {
    public void write(LogEntry entry) {
    }
}
