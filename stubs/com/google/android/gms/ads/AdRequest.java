/*
 * Stand-in for AdMob's ad request. No ad service is asked, so the test devices given to its
 * builder change nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /**
         * deviceId is ignored here, unlike AdMob, which records it.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
