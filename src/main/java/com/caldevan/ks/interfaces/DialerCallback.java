/*
 * Callback for an unavailable network, carrying a context and a hangup flag.
 */
package com.caldevan.ks.interfaces;

import android.content.Context;

public interface DialerCallback {
    void onNetworkUnavailable(Context context, boolean hangup);
}
