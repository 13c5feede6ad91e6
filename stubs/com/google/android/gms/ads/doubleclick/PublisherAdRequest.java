// Stand-in for the Google Mobile Ads SDK (an ad service): plain stand-in that serves no ad, used
// only because the real SDK and service can't be had.
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {
    private PublisherAdRequest() {
    }

    public static final class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
