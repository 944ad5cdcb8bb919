/*
 * Checks connectivity again through ConnectivityManager on every broadcast instead of reading the
 * intent's extras. It then passes the result both to a static status field and to the optional
 * listener.
 */
package com.caldevan.ks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by MainActivity for CONNECTIVITY_ACTION. Each change updates
 * MainActivity.networkStatus (0 when connected) and reaches the listener App_Sip_On holds.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = NetworkChecker.getInstance(context).isConnected();
        // 1 means there is no connected network.
        MainActivity.networkStatus = isConnected ? 0 : 1;
        ConnectivityListener listener = App_Sip_On.getInstance().getConnectivityListener();
        if (listener != null) {
            listener.onConnectivityChanged(isConnected);
        }
    }
}
