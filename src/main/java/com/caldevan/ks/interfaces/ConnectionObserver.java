/*
 * Callbacks for contact-loading changes and for requests to check the network.
 */
package com.caldevan.ks.interfaces;

import android.content.Context;

public interface ConnectionObserver {
    void onContactsLoadChanged(Context context, boolean loading);

    void onNetworkCheck();
}
