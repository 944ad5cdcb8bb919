/*
 * Forwards each SIP library log entry's message at verbose level under the PJSIP tag.
 */
package com.caldevan.ks.sip;

import android.util.Log;

import org.pjsip.pjsua2.LogEntry;

/**
 * Hands the SIP library's log lines to the Android log.
 */
public class LogWriter extends org.pjsip.pjsua2.LogWriter {
    @Override
    public void write(LogEntry entry) {
        Log.v("PJSIP", entry.getMsg());
    }
}
