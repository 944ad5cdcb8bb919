/*
 * Reports whether an active network exists and is connected, using ConnectivityManager;
 * getInstance builds a new checker on the application context each time it is called.
 */
package com.caldevan.ks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    private final ConnectivityManager connectivityManager;

    private NetworkChecker(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkChecker getInstance(Context context) {
        return new NetworkChecker(context.getApplicationContext());
    }

    public boolean isConnected() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Having no active network at all counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
