package com.caldevan.ks;

import android.content.Context;
import android.os.AsyncTask;

import org.pjsip.pjsua2.CallInfo;

public class CallLogTask extends AsyncTask<CallInfo, Void, Void> {
    private final Context context;

    public CallLogTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(CallInfo... callInfos) {
        return null;
    }
}
