// Stand-in for the Google Mobile Ads SDK (an ad service): plain stand-in that serves no ad, used
// only because the real SDK and service can't be had.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
        // Nothing to set up: no ad service is contacted.
    }
}
