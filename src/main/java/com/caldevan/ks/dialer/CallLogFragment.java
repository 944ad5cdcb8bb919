/*
 * Reads every call-log row when the view is created, and again whenever the local update broadcast
 * arrives. Each row becomes a title and a detail line for a two-line SimpleAdapter. The receiver
 * is registered in onCreateView and removed in onDestroyView, so updates reach only a live view.
 */
package com.caldevan.ks.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.gab.arabvoice.ks.R;
import com.caldevan.ks.database.CallLogDatabase;
import com.caldevan.ks.model.CallHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Call Logs tab: the logged calls, newest first, refreshed when the call log changes.
 */
public class CallLogFragment extends Fragment {
    /**
     * The adapter holds this very list, so loadCallLogs clears and refills it instead of replacing
     * it.
     */
    private final List<Map<String, String>> rows = new ArrayList<>();
    private SimpleAdapter adapter;
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadCallLogs();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_calllog, container, false);
        adapter = new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "detail"}, new int[]{android.R.id.text1, android.R.id.text2});
        ((ListView) v.findViewById(R.id.calllog_list)).setAdapter(adapter);
        loadCallLogs();
        // This is a LocalBroadcastManager registration, so only broadcasts sent inside the app
        // refresh the list.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver,
                new IntentFilter("com.gab.arabvoice.CallLogsActivity.REQUEST_UPDATE"));
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    private void loadCallLogs() {
        // The database is opened and released for each load, and the query runs on the main
        // thread.
        CallLogDatabase callLogDatabase = new CallLogDatabase(getActivity().getApplicationContext());
        callLogDatabase.open();
        List<CallHandler> callLogs = callLogDatabase.getAllCallLogs();
        callLogDatabase.close();
        callLogDatabase.release();
        rows.clear();
        for (CallHandler callLog : callLogs) {
            Map<String, String> row = new HashMap<>();
            // A missing or empty contact name falls back to the raw number.
            boolean named = callLog.getContactName() != null && !callLog.getContactName().isEmpty();
            row.put("title", named ? callLog.getContactName() : callLog.getNumber());
            // For example, status 200 gives "answered", 0 gives an empty outcome, and 486 gives
            // "not answered (486)".
            String outcome = callLog.getCallStatus() == 200 ? "answered"
                    : callLog.getCallStatus() == 0 ? "" : "not answered (" + callLog.getCallStatus() + ")";
            // Type 1 reads as Incoming and any other value as Outgoing, giving a line such as
            // "<date>  Outgoing answered" with two spaces after the date.
            row.put("detail", callLog.getDate() + "  " + (callLog.getCallType() == 1 ? "Incoming" : "Outgoing") + " " + outcome);
            rows.add(row);
        }
        adapter.notifyDataSetChanged();
    }
}
