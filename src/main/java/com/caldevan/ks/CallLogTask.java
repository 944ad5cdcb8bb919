/*
 * Writes the end-of-call result into the row that SipState's CallHandler points at, on a
 * background thread, and then asks MainActivity on the main thread to refresh the call log if
 * MainActivity exists.
 */
package com.caldevan.ks;

import android.content.Context;
import android.os.AsyncTask;

import com.caldevan.ks.database.CallLogDatabase;
import com.caldevan.ks.model.CallHandler;
import com.caldevan.ks.sip.SipState;

import org.pjsip.pjsua2.CallInfo;

/**
 * Records a finished call's outcome (its last SIP status code) and connected seconds on the
 * current call-log row, then tells the call log to refresh.
 */
public class CallLogTask extends AsyncTask<CallInfo, Void, CallHandler> {
    private final Context context;

    public CallLogTask(Context context) {
        // Only the application context is kept, so a finished activity is not held while the task
        // runs.
        this.context = context.getApplicationContext();
    }

    @Override
    protected CallHandler doInBackground(CallInfo... callInfos) {
        // With no SipState or no current row there is nothing to update; the null result also
        // makes onPostExecute skip the refresh.
        CallHandler callLog = SipState.getInstance() == null ? null : SipState.getInstance().getCallHandler();
        if (callLog == null) {
            return null;
        }
        // Only the first CallInfo is read, so execute must be given at least one.
        callLog.setCallStatus(callInfos[0].getLastStatusCode().swigValue());
        callLog.setDuration(callInfos[0].getConnectDuration().getSec());
        CallLogDatabase callLogDatabase = new CallLogDatabase(context);
        // updateCallLog finds the row by its id, so the handler needs the id that insertCallLog
        // gave it.
        callLogDatabase.open();
        callLogDatabase.updateCallLog(callLog);
        callLogDatabase.close();
        callLogDatabase.release();
        return callLog;
    }

    @Override
    protected void onPostExecute(CallHandler callLog) {
        if (callLog != null && MainActivity.getInstance() != null) {
            MainActivity.getInstance().sendCallLogUpdate(true);
        }
    }
}
