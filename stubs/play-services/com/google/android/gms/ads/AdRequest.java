// Stand-in for the Google Mobile Ads SDK's AdRequest: the ad service can't be had here, so a
// request carries nothing and AdView loads no ad with it.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
