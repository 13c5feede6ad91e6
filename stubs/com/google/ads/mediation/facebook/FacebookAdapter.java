// Stand-in for an ad mediation adapter (part of the ad service): plain stand-in, used only because
// the real adapter and ad networks can't be had. No ad is served, so it only names the network.
package com.google.ads.mediation.facebook;

import android.os.Bundle;

public final class FacebookAdapter {

    public static class FacebookExtrasBundleBuilder {
        public Bundle build() {
            return new Bundle();
        }
    }
}
