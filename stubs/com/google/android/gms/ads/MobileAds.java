/*
 * Stand-in for Google Mobile Ads' MobileAds (an ad service, not served here): initializing does
 * nothing, as no ads are served.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
