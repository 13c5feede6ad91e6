// Stand-in for the Google Mobile Ads SDK (an ad service): plain stand-in that serves no ad, used
// only because the real SDK and service can't be had.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
